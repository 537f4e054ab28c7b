// Plain stand-in for the push SDK (com.igexin.sdk): a command result, which the app ignores.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
