/*
 * Package-private data holder pairing a word with its frequency, pos and category, without
 * methods.
 */
package com.valvario;

public class WordInfo {
  String word;
  int frequency;
  String pos;
  String category;
}
