/*
 * Keeps a set of non-negative ints as bits packed into 64-bit words, where value v lives in word v
 * >> 6 at bit v & 63. Reads go through isSet. cardinality, toIndexArray and join walk the words in
 * ascending order. equals and hashCode ignore trailing zero words, so arrays of different lengths
 * can still compare equal. The long[] constructor keeps the caller's array itself, so later
 * changes on either side are seen by both.
 */
package app.bits;

public class BitSet implements Cloneable {

  protected long[] bits;

  // bitIndex 在所属 long 中对应的位掩码，只取低 6 位，范围: 0-63
  private static final long bitMask(int bitIndex) {
    return 1L << (bitIndex & 0x3f);
  }

  /**
   * Example: value 70 gives word 1, and bitMask(70) gives 1L << 6.
   */
  private static final int wordIndex(int value) {
    return value >> 6;
  }

  /**
   * Counts by testing all 64 bits of each non-zero word, so a word of 0b101 adds 2.
   */
  public int cardinality() {
    int count = 0, index = bits.length-1;
    while (index >= 0) {
      long l = bits[index];
      if (l != 0) {
        int bitIndex = 63;
        while (bitIndex >= 0) {
          long bitMask = 1L << bitIndex;
          if ((bitMask & l) != 0) {
            count++;
          }
          bitIndex--;
        }
      }
      index--;
    }

    return count;
  }

  public BitSet() {
    this(64);
  }

  public BitSet(int nbits) {
    // Rounds up to whole words: nbits 64 gives 1 word, 65 gives 2, and 0 gives wordIndex(-1) + 1 =
    // 0 words.
    bits = new long[wordIndex(nbits-1) + 1];
  }

  public BitSet(long[] bits) {
    this.bits = bits;
  }

  /**
   * Indexes past the last word read as unset; bitIndex must be non-negative, since a negative
   * value gives a negative word index.
   */
  public boolean isSet(int bitIndex) {
    int index = wordIndex(bitIndex);
    if (index >= bits.length) {
      return false;
    }
    long bitMask = bitMask(bitIndex);
    return (bits[index] & bitMask) != 0;
  }

  public Object clone() {
    try {
      BitSet result = (BitSet) super.clone();
      // Copying the words gives the clone its own array, so changes to one set do not show in the
      // other.
      result.bits = new long[bits.length];
      System.arraycopy(bits, 0, result.bits, 0, bits.length);
      return result;
    } catch (CloneNotSupportedException e) {
      // can't get here...
      throw new InternalError();
    }
  }

  public int[] toIndexArray() {
    // Sized by cardinality first so the ascending scan fills it exactly; bits[0] = 0b1010 yields
    // {1, 3}.
    int array[] = new int[cardinality()];
    int arrayIndex = 0;
    for (int i = 0; i < (bits.length << 6); i++) {
      if (isSet(i)) {
        array[arrayIndex++] = i;
      }
    }
    return array;
  }

  /**
   * The separator goes only between indices, so an empty set gives "" and {1, 3} with "," gives
   * "1,3".
   */
  public String join(String separator) {
    String s = "";
    for (int i = 0; i < (bits.length << 6); i++) {
      if (isSet(i)) {
        if (s.length() > 0) {
          s += separator;
        }
        s += i;
      }
    }
    return s;
  }

  public boolean equals(Object o) {
    if ((o == null) || !(o instanceof BitSet)) {
      return false;
    }
    BitSet set = (BitSet) o;
    int n = Math.min(bits.length, set.bits.length);
    //check words in use by both BitSets
    for (int i = n; i-- > 0;) {
      if (bits[i] != set.bits[i]) {
        return false;
      }
    }

    // Words beyond the shorter array must all be zero, so a set over {5} equals one over {5, 0}.
    if (bits.length > n) {
      // bits.length > set.bits.length == Math.min(bits.length, set.bits.length) == n
      for (int i = bits.length; i-- > n;) {
        if (bits[i] != 0) {
          return false;
        }
      }
    } else if (set.bits.length > n) {
      // bits.length == Math.min(bits.length, set.bits.length) == n < set.bits.length
      for (int i = set.bits.length; i-- > n;) {
        if (set.bits[i] != 0) {
          return false;
        }
      }
    }

    return true;
  }

  public int hashCode() {
    // Zero words add nothing, so sets that differ only in trailing zero words hash alike.
    long h = 1234;
    for (int i = bits.length; --i >= 0;) {
      h ^= bits[i] * (i + 1);
    }
    // Folds the 64-bit mix into an int by xoring its high and low halves.
    return (int) ((h >> 32) ^ h);
  }

  public String toString() {
    return join(",");
  }
}
