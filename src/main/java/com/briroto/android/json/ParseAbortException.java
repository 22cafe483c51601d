package com.briroto.android.json;

/**
 *  Internal exception used to indicate that listener of some token requested
 *  parsing to be stopped immediately.
 */
class ParseAbortException extends Exception {
}
