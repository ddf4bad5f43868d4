/*
 * Stand-in for the U8 channel SDK's payment result, which the game's listener receives and ignores.
 */
package com.u8.sdk;

public class PayResult {
}
