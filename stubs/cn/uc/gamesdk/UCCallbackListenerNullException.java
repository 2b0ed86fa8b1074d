/*
 * Stand-in for the UC game SDK's missing-listener error.
 */
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {
}
