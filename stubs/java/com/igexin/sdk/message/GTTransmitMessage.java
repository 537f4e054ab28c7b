// Plain stand-in for the push SDK (com.igexin.sdk): a pass-through message, which the app ignores.
package com.igexin.sdk.message;

public class GTTransmitMessage {
}
