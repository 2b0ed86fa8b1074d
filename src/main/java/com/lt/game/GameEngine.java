package com.lt.game;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's screen, run by the engine once the resources are up to date.
 */
public class GameEngine extends Cocos2dxActivity {
}
