package com.valvario;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Aho-Corasick automaton over the UTF-8 bytes of the keywords, stored as a
 * double-array trie (base, check and fail arrays) that can be saved to and
 * loaded from a text file.
 */
public abstract class AhoCorasickDoubleArrayTrie<E> {
  // Extra digits of the base-92 number encoding, following 0-9, A-Z and a-z
  private static final char[] specialChars = {
      '!', '@', '#',
      '$', '%', '^',
      '&', '*', '(',
      ')', '=', '+',
      '_', '<', '>',
      '?', '/', '\\',
      ':', '.', ';',
      '\'', '"', '|',
      '{', '}', '[',
      ']', '~', '`'
  };

  /**
   * Maps each extra digit to its value 62 to 91, after the 62 values taken by 0-9, A-Z and a-z,
   * giving 92 digits.
   */
  private static final Map<Character, Integer> specialCharCodes = new HashMap<>();

  static {
    for (int i = 0; i < specialChars.length; i++) {
      specialCharCodes.put(specialChars[i], i + 62);
    }
  }

  // 失败数组
  private int[] fail = null;
  // 基础数组
  private int[] base = null;
  // 检查数组
  private int[] check = null;
  // 值数组
  private List<E> values = null;

  /**
   * Not used inside this class.
   */
  public StringBuilder buffer;
  /**
   * True if the loaded file uses the base-92 number encoding
   */
  public boolean compressed;

  // Lowest position that may still be free, used to speed up findBase
  private int nextFree;
  // List of keywords to add before building the tries
  private List<String> keywords;

  // store the char for every code in the original keywords
  private int[] codeToChar = new int[256];
  // store the code for every char in the original keywords
  private int[] charToCode = new int[256];

  /**
   * Index 0 is never a state, so a transition result of 0 can mean "no edge"; allocate puts the
   * root at 1.
   */
  private int root;
  private int capacity;
  private boolean allowOverlap;

  /**
   * allocate must run before build, search or save; until then the arrays are null and those
   * methods return false or 0.
   */
  public AhoCorasickDoubleArrayTrie() {
    root = 0;
    capacity = 0;
    // 输出缓存区
    buffer = new StringBuilder();
    // 是否压缩
    compressed = false;
    nextFree = 1;
    keywords = new ArrayList<String>();
    allowOverlap = true;
  }

  /**
   * Allocates the arrays with zeros
   *
   * @param cnt highest usable index
   * @return always true
   */
  public boolean allocate(int cnt) {
    // Arrays hold cnt + 1 slots, but capacity is cnt, so transition and findBase never use index
    // cnt.
    base = new int[cnt + 1];
    check = new int[cnt + 1];
    fail = new int[cnt + 1];
    values = new ArrayList<E>(Collections.nCopies(cnt + 1, (E) null));

    for (int i = 0; i < cnt; i++) {
      base[i] = 0;
      check[i] = 0;
      fail[i] = 0;
    }

    for (int i = 0; i < 256; i++) {
      charToCode[i] = 0;
    }

    root = 1;
    capacity = cnt;
    nextFree = root;
    // A non-zero base marks a slot as taken, so this keeps findBase from placing a child on the
    // root.
    base[root] = nextFree;
    return true;
  }

  /**
   * Add a keyword to add to the tries
   *
   * @param key keyword
   * @return whether the add is successful
   */
  public boolean addKeyword(String key) {
    return keywords.add(key);
  }

  /**
   * Builds the tries with the keywords previously added
   *
   * @return whether the build is successful
   */
  public boolean build() {
    // Fails unless allocate was called first.
    if (check == null || fail == null || base == null) {
      return false;
    }

    // Assign a compact code to every byte value that occurs in a keyword
    for (int i = 0; i < keywords.size(); i++) {
      int[] codes = utf8Codes(keywords.get(i));

      for (int j = 0; j < codes.length; j++) {
        // Marks each byte value that occurs; 0 means the byte is in no keyword.
        charToCode[codes[j]] = 1;
      }
    }

    // Codes start at 1 so 0 can stay "absent": if only bytes 0x61 and 0x62 occur they get codes 1
    // and 2.
    int cnt = 1;
    for (int i = 0; i < 256; i++) {
      if (charToCode[i] != 0) {
        charToCode[i] = cnt++;
      }
    }

    for (int i = 0; i < 256; i++) {
      if (charToCode[i] != 0) {
        codeToChar[charToCode[i]] = i;
      }
    }

    // Sorting puts keywords with a shared prefix next to each other, which insertRange needs to
    // group children.
    Collections.sort(keywords);

    if (!insertRange(0, keywords.size(), 0, root)) {
      return false;
    }

    // Build the failure links breadth first
    Queue<Integer> queue = new LinkedList<>();
    queue.add(root);
    while (!queue.isEmpty()) {
      int currentState = queue.poll();

      // Every possible byte is tried because a state's children are only found through transition.
      for (int transition = 0; transition < 256; transition++) {
        int targetState = transition(currentState, transition);
        if (targetState == 0) {
          continue;
        }

        int traceState = currentState;
        while (true) {
          // Only the root has fail 0, so reaching it without a match makes the root the failure
          // target.
          if (fail[traceState] == 0) {
            fail[targetState] = traceState;
            break;
          }
          // Otherwise follow the failure chain until some state has an edge on the same byte.
          int failTarget = transition(fail[traceState], transition);
          if (failTarget == 0) {
            traceState = fail[traceState];
            continue;
          }
          fail[targetState] = failTarget;
          break;
        }

        queue.add(targetState);
      }
    }

    return true;
  }

  /**
   * Finds the keywords contained in key
   *
   * @return the number of matches
   */
  public int search(String key, List<String> output, List<E> values) {
    output.clear();
    // This parameter shadows the field; stored values are read through this.values.
    if (values != null) {
      values.clear();
    }

    if (check == null || fail == null || base == null) {
      return 0;
    }

    // Get the character codes for traversing through search
    // key will be utf-8 characters
    int[] codes = utf8Codes(key);

    int cnt = 0;
    int currentState = root;
    // Used only when overlap is off: set once a word end has been passed on the current path.
    boolean lastNotEnd = false;
    E lastValue = null;

    // An empty key yields no matches.
    if (codes == null || codes.length == 0) {
      return 0;
    }

    // Go through codes
    for (int i = 0; i < codes.length; i++) {
      // Find the next transition
      int targetState = transition(currentState, codes[i]);

      // If don't allow overlap, let the current match die
      if (targetState == 0 && !allowOverlap && lastNotEnd) {
        // With overlap off, a match is reported only when the path dies, using the value of the
        // last word end seen.
        cnt++;
        output.add(decodeKeyword(currentState));
        if (values != null) {
          values.add(lastValue);
        }
        lastNotEnd = false;
      }

      // If no transition found along the fail - links, keep following
      while (targetState == 0) {
        // Stops at the root; the current byte is then skipped and matching restarts from the root.
        if (fail[currentState] == 0) {
          break;
        }
        currentState = fail[currentState];
        targetState = transition(currentState, codes[i]);
      }

      // Special handling of case where overlap isn't allowed, record the last word end node
      if (targetState != 0 && !allowOverlap && check[targetState] < 0) {
        lastNotEnd = true;
        lastValue = this.values.get(targetState);
      }

      // Transition found
      if (targetState != 0) {
        // When no edge was found the state stays where the failure walk stopped.
        currentState = targetState;
      }

      // Check whether the current state is the last node of a keyword
      for (int i1 = currentState; allowOverlap && i1 != root; i1 = fail[i1]) {

        // If word end, add keyword
        if (check[i1] < 0) {
          cnt++;
          output.add(decodeKeyword(i1));
          if (values != null) {
            values.add(this.values.get(i1));
          }
        }
      }
    }

    // If finish search and not add result yet, add keyword
    if (!allowOverlap && lastNotEnd) {
      // A match still open at the end of the key is reported here.
      cnt++;
      output.add(decodeKeyword(currentState));
      if (values != null) {
        values.add(lastValue);
      }
    }

    return cnt;
  }

  /**
   * Saves the tries to a file
   *
   * @param filename path of the file to write
   * @return whether save is successful
   */
  public boolean save(String filename) {
    if (check == null || fail == null || base == null) {
      return false;
    }

    OutputStreamWriter outWriter = null;
    FileOutputStream fileOutputStream = null;
    PrintWriter pWriter;
    try {
      fileOutputStream = new FileOutputStream(filename);
      outWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
      pWriter = new PrintWriter(outWriter);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    // Output the max index
    int maxIndex = maxIndex();
    // Header is "<row count> 256", then 256 byte codes, 16 per line.
    pWriter.println(maxIndex + " " + 256);

    // Output the character - code mappings
    for (int i = 0; i < 256; i++) {
      pWriter.print("" + charToCode[i]);

      if (i % 16 == 15) {
        pWriter.print("\n");
      } else {
        pWriter.print(" ");
      }
    }

    // Output the base, check and fail
    for (int i = 0; i < maxIndex; i++) {
      String valueString = null;

      if (values.get(i) != null) {
        valueString = formatValue(values.get(i));
      }

      // Empty formatted values are written as absent, so load reads them back as null.
      if (valueString == null || "".equals(valueString)) {
        pWriter.print(base[i] + " " + check[i] + " " + fail[i]);
      } else {
        pWriter.print(base[i] + " " + check[i] + " " + valueString + " " + fail[i]);
      }
      if (i < maxIndex - 1) {
        pWriter.print("\n");
      }
    }

    pWriter.close();
    try {
      outWriter.close();
      fileOutputStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * Checks whether the file uses the base-92 number encoding, that is whether
   * its header line holds anything besides digits, whitespace, commas and minus signs
   *
   * @param filename path of the file to check
   * @return true if the file is encoded, false if it is plain or cannot be read
   */
  protected boolean isCompressed(String filename) {
    StringBuffer sb = new StringBuffer();
    BufferedReader bReader = null;
    FileReader fileReader = null;
    try {
      fileReader = new FileReader(new File(filename));
      bReader = new BufferedReader(fileReader);
      int count = 0;
      // Plain files hold only digits, whitespace, commas and minus signs.
      Pattern pattern = Pattern.compile("^[0-9\\s,\\-]*$");
      // Only the header line is checked, because formatted values may hold any characters.
      while (count == 0) {
        String lineString = bReader.readLine();
        if (lineString == null) {
          break;
        }
        sb.append(lineString);
        count++;
        // Lines are checked in batches of 200, so a non-plain file returns as soon as a batch
        // fails.
        if (count % 200 == 0) {
          if (pattern.matcher(sb.toString()).find()) {
            sb.setLength(0);
          } else {
            return true;
          }
        }
      }
      if (sb.length() > 0 && !pattern.matcher(sb.toString()).find()) {
        return true;
      }
    } catch (Exception e) {
      return false;
    } finally {
      sb.setLength(0);
      if (bReader != null) {
        try {
          bReader.close();
        } catch (Exception ex) {
        }
      }
      if (fileReader != null) {
        try {
          fileReader.close();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    return false;
  }

  private int decodeChar(char c) {
    // number
    if (c >= '0' && c <= '9') {
      return c - '0';
    }

    // uppercase
    if (c >= 'A' && c <= 'Z') {
      return c - 'A' + 10;
    }

    // lowercase
    if (c >= 'a' && c <= 'z') {
      return c - 'a' + 36;
    }

    // Any character outside the 92 digits gives null here, which throws NullPointerException when
    // unboxed.
    return specialCharCodes.get(c);
  }

  // Converts comma separated base-92 numbers into decimal text
  public void encodeInts(String instr, StringBuilder out) {
    // If not compressed, do not encode
    if (!compressed) {
      return;
    }

    out.setLength(0);

    int outNum = 0;
    String sign = "";

    for (int i = 0; i < instr.length(); i++) {
      if (instr.charAt(i) == ',') {
        out.append(sign).append(outNum);
        out.append(",");
        outNum = 0;
        sign = "";
        continue;
      }

      if (instr.charAt(i) == '-') {
        sign = "-";
        continue;
      }

      // Base-92 digits, most significant first: "1A,-2" becomes "102,-2".
      outNum = outNum * 92 + decodeChar(instr.charAt(i));
    }
    out.append(sign).append(outNum);
  }

  public int decodeInt(String encoded) {
    // If not compressed, do not decode
    if (!compressed) {
      return Integer.valueOf(encoded);
    }

    int index = 0;
    boolean positive = true;

    for (int i = 0; i < encoded.length(); i++) {
      // A minus sign anywhere makes the whole number negative.
      if (encoded.charAt(i) == '-') {
        positive = false;
        continue;
      }

      // Example: "1A" is 1 * 92 + 10 = 102.
      index *= 92;
      index += decodeChar(encoded.charAt(i));
    }
    return positive ? index : -index;
  }

  /**
   * Loads a previously saved tries file
   *
   * @param filename path of the file to read
   * @return Whether load is successful
   */
  public boolean load(String filename) {
    long begTime = System.currentTimeMillis();
    BufferedReader bReader = null;
    FileReader fileReader = null;
    try {

      compressed = isCompressed(filename);

      fileReader = new FileReader(filename);
      bReader = new BufferedReader(fileReader);
      String lineStr = bReader.readLine();
      if (lineStr == null) {
        return false;
      }
      StringTokenizer st = new StringTokenizer(lineStr);
      int maxIndex = decodeInt(st.nextToken());
      int charSetLen = decodeInt(st.nextToken());

      // Files with more than 2,000,000 rows are refused before any allocation.
      if (maxIndex > 2000000) {
        System.out.println("[LOAD]: " + filename + " wrong ,the n is too large." + maxIndex);
        return false;
      }

      allocate(maxIndex);

      for (int i = 0; i < charSetLen; i++) {
        // The byte codes may span several lines, so a new line is read when the tokens run out.
        if (!st.hasMoreTokens()) {
          st = new StringTokenizer(bReader.readLine());
        }
        String temp = st.nextToken();
        charToCode[i] = decodeInt(temp);
        codeToChar[charToCode[i]] = i;
      }

      for (int i = 0; i < maxIndex; i++) {
        String lineString = bReader.readLine();
        st = new StringTokenizer(lineString);

        base[i] = decodeInt(st.nextToken());
        check[i] = decodeInt(st.nextToken());

        // More than one token left means a value precedes the final fail token.
        if (st.countTokens() > 1) {
          E value = parseValue(st);
          values.set(i, value);
        }

        fail[i] = decodeInt(st.nextToken());
      }

      long endTime = System.currentTimeMillis();
      System.out.println("[LOAD]: " + filename + " cost " +
              (endTime - begTime) + "ms");

    } catch (FileNotFoundException e) {
      return false;
    } catch (IOException e) {
      return false;
    } finally {
      try {
        if (bReader != null) {
          bReader.close();
        }
        if (fileReader != null) {
          fileReader.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return true;
  }

  // 把KEY转换为utf8编码形式
  private int[] utf8Codes(String key) {
    byte[] bytes = key.getBytes(Charset.forName("utf-8"));
    int[] codes = new int[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      // Masking gives 0 to 255, which indexes the 256-entry code tables.
      codes[i] = bytes[i] & 0x00FF;
    }
    return codes;
  }

  // Inserts the sorted keywords [first, last) from the given depth below the node at index
  private boolean insertRange(int first, int last, int depth, int index) {
    List<Integer> range = new ArrayList<Integer>();

    for (int i = first; i < last; i++) {
      int[] codes = utf8Codes(keywords.get(i));

      // Keywords that end above this depth add no child here.
      if (codes.length <= depth) {
        continue;
      }
      if (range.isEmpty()) {
        range.add(codes[depth]);
      } else {
        // Add to the list while the range is sorted
        if (codes[depth] != range.get(range.size() - 1)) {
          range.add(codes[depth]);
        }
      }
    }

    if (range.isEmpty()) {
      return true;
    }

    int base = findBase(index, range);

    // Error finding base
    if (base == -1) {
      return false;
    }
    this.base[index] = base;

    // Occupy the child slots and link them to their parent
    for (int i = 0; i < range.size(); i++) {
      // A base that places a child past the arrays makes the build fail.
      try {
        this.base[this.base[index] + charToCode[range.get(i)]] = 1;
      } catch (ArrayIndexOutOfBoundsException e) {
        return false;
      }

      // Children link to their parent through check; transition accepts an edge only when this
      // matches.
      this.check[this.base[index] + charToCode[range.get(i)]] = index;
    }

    // Update the next free position
    for (int i = nextFree; i < capacity; i++) {
      if (this.base[i] == 0) {
        break;
      }
      nextFree++;
    }

    for (int i = first; i < last; i++) {
      int[] codes = utf8Codes(keywords.get(i));

      // Runs after the child links are set and turns the check of a keyword's last byte negative
      // to mark a word end.
      if (codes.length == depth + 1) {
        // Mark for word end
        this.check[this.base[index] + charToCode[codes[depth]]] = -index;
      }
    }

    int i = first;
    while (i < last) {
      if (utf8Codes(keywords.get(i)).length <= depth + 1) {
        i++;
        continue;
      }

      int[] codes = utf8Codes(keywords.get(i));
      int j = i;

      int[] codes2 = utf8Codes(keywords.get(i));
      // Extends [i, j) over keywords sharing the byte at this depth; each group becomes one
      // subtree.
      while (j < last) {
        if (codes2.length > depth + 1 && codes[depth] != codes2[depth]) {
          break;
        }
        j++;

        if (j < last) {
          codes2 = utf8Codes(keywords.get(j));
        }
      }

      if (!insertRange(i, j, depth + 1, this.base[index] + charToCode[codes[depth]])) {
        return false;
      }
      i = j;
    }

    return true;
  }

  // Finds the starting index of the given range of characters
  private int findBase(int index, List<Integer> range) {
    // Only the child slots must be free; the base value itself may equal a taken index.
    int nf = nextFree;
    boolean found = false;

    // Find the starting index
    while (!found && nf < capacity) {
      found = true;

      for (int i = 0; i < range.size() && found; i++) {
        int targetIndex = charToCode[range.get(i)] + nf;

        // -1 means the children would not fit within capacity.
        if (targetIndex >= capacity) {
          return -1;
        }
        if (base[targetIndex] != 0) {
          found = false;
        }
      }

      if (found) {
        break;
      }
      nf++;
    }

    return nf;
  }

  // Transitions from a certain index through a character to the next index
  private int transition(int index, int c) {
    if (index >= capacity) {
      return 0;
    }
    if (charToCode[c] == 0) {
      return 0;
    }
    if (base[index] == 0) {
      return 0;
    }
    if (base[index] + charToCode[c] >= capacity) {
      return 0;
    }
    if (base[base[index] + charToCode[c]] == 0) {
      return 0;
    }
    if (Math.abs(check[base[index] + charToCode[c]]) != index) {
      return 0;
    }
    // Returns 0 for any missing edge, unknown byte or out-of-range index.
    return base[index] + charToCode[c];
  }

  // Gets the maximum used index in the tries
  private int maxIndex() {
    // Returns one past the highest slot with a non-zero base, which is the number of rows save
    // writes.
    int res = 0;

    for (int i = 0; i < capacity; i++) {
      if (base[i] != 0) {
        res = i;
      }
    }

    res++;
    return res;
  }

  // Rebuilds the keyword ending at index by walking the parents up to the root
  private String decodeKeyword(int index) {
    int outIndex = index;

    List<Integer> codeList = new ArrayList<Integer>();
    while (outIndex != root) {
      int code = codeOf(outIndex);
      // Brings byte values 128 to 255 into the signed byte range before they are rebuilt into a
      // string.
      if (code > 127) {
        code -= 256;
      }
      codeList.add(code);
      outIndex = Math.abs(check[outIndex]);
    }

    byte[] bytes = new byte[codeList.size()];
    for (int i = codeList.size() - 1; i >= 0; i--) {
      bytes[codeList.size() - i - 1] = codeList.get(i).byteValue();
    }

    String result = null;
    try {
      result = new String(bytes, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return result;
  }

  // Find the decoded code of the character pointed by an index
  private int codeOf(int index) {
    // The code is the offset of index from its parent's base, mapped back to the byte.
    int parent = Math.abs(check[index]);
    int code = index - base[parent];
    return codeToChar[code];
  }

  // Read a token and parse the value from the token string
  public abstract E parseValue(StringTokenizer st);

  // Format the value for saving
  public abstract String formatValue(E v);
}
