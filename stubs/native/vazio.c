/*
 * Stand-in for the printer vendor's DLLs (libeay32, sign_bema, BemaFI32): the Maven build makes
 * three empty shared libraries of this file, so that System.loadLibrary finds them. The stand-in
 * bemajava.Bematech does the work in Java.
 */
