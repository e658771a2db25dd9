/*
 * Stand-in for the native library "cipher" that BaseApplication loads with
 * System.loadLibrary("cipher"). The real library is outside code that can't be had here.
 * This one is empty: it declares nothing and decodes nothing; it only lets the load succeed.
 */
