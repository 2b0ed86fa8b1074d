/* Stand-in for the engine (cocosdenshion) and game (helloworld) native libraries that
   UpdateActivity loads: both are built empty from this file, since the engine is not rebuilt. */
