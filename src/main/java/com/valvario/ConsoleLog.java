/*
 * Prints a tag and a message, joined by a colon, to standard output.
 */
package com.valvario;

public final class ConsoleLog {
  public static void print(String tag, String message) {
    System.out.println(tag + ":" + message);
  }
}
