/*
 * Holds one request parameter: a key, a value and a type flag that tells UploadTask to send the
 * value as text or as the path of a file to attach. Ordering and equality use key and value only,
 * so a text entry and a file entry with the same strings compare and test equal.
 */
package tj.proj.org.aprojectemployee.network;

import java.io.Serializable;

public class ParamEntry
  implements Serializable, Comparable<Object>
{
  public static int TYPE_TEXT = 16;
  public static int TYPE_FILE = 17;
  /**
   * Defaults to TYPE_TEXT; the two-argument constructor also chooses it.
   */
  public int type = TYPE_TEXT;
  public String key;
  public String value;

  public ParamEntry(String key, String value)
  {
    this(key, value, TYPE_TEXT);
  }

  public ParamEntry(String key, String value, int type)
  {
    this.key = key;
    this.value = value;
    this.type = type;
  }

  public String getKey() {
    return this.key; }

  public String getValue() {
    return this.value; }

  public int getType() {
    return this.type;
  }

  @Override
  public int compareTo(Object another)
  {
    // A non-ParamEntry argument throws ClassCastException, and null keys or values throw
    // NullPointerException.
    ParamEntry objParam = (ParamEntry)another;
    int result = this.key.compareTo(objParam.key);
    if (result == 0) {
      // Ties on key fall back to value by string order: ("a","10") sorts before ("a","2"), because
      // '1' precedes '2'.
      result = this.value.compareTo(objParam.value);
    }
    return result;
  }

  @Override
  public boolean equals(Object o)
  {
    if (o == null) {
      return false;
    }
    if (this == o) {
      return true;
    }
    if ((o instanceof ParamEntry)) {
      ParamEntry paramEntry = (ParamEntry)o;
      return (this.key.equals(paramEntry.key)) && (this.value.equals(paramEntry.value));
    }

    return false;
  }
}
