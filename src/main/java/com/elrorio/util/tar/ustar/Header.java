/*
 * Holds the fields of one archive entry header as an immutable value: name and prefix, ownership
 * ids and names, mode, size, modification time, checksum, type, link name, magic, version and
 * device numbers. The constructor rejects null for each of the seven String fields, which lets
 * equals compare them with no null checks. Numeric fields are stored exactly as given, with no
 * range or consistency checks. toString joins every field with a label from a static table built
 * when the class loads.
 */
package com.elrorio.util.tar.ustar;

import com.elrorio.util.Assert;

public class Header {

  private final String name;
  /**
   * Stored as a plain int; no bit layout is applied or checked here.
   */
  private final int mode;
  private final int userId;
  private final int groupId;
  /**
   * Taken as given; a negative size is kept unchanged.
   */
  private final long size;
  private final long modificationTime;
  /**
   * Stored as given; this class neither computes nor verifies it against the other fields.
   */
  private final long checksum;
  /**
   * Single-character entry type, compared by char value in equals.
   */
  private final char type;
  private final String linkName;
  private final String magic;
  private final String version;
  private final String userName;
  private final String groupName;
  /**
   * Both device numbers are plain ints taken without checks.
   */
  private final int deviceMajorNumber;
  private final int deviceMinorNumber;
  private final String prefix;

  /**
   * Create new instance of <code>Header</code>
   *
   * @param name                header name
   * @param mode                mode
   * @param userId              user id
   * @param groupId             group id
   * @param size                item size
   * @param modificationTime    modification time
   * @param checksum            checksum
   * @param type                item type
   * @param linkName            link name
   * @param magic               magic number
   * @param version             version
   * @param userName            user name
   * @param groupName           group name
   * @param deviceMajorNumber   device major number
   * @param deviceMinorNumber   device minor number
   * @param prefix              name prefix
   */
  public Header(String name, int mode, int userId, int groupId, long size, long modificationTime, long checksum,
                char type, String linkName, String magic, String version, String userName, String groupName,
                int deviceMajorNumber, int deviceMinorNumber, String prefix) {
    // Each String argument is checked just before it is stored; the numeric arguments are never
    // checked.
    Assert.notNull(name);
    this.name = name;
    this.mode = mode;
    this.userId = userId;
    this.groupId = groupId;
    this.size = size;
    this.modificationTime = modificationTime;
    this.checksum = checksum;
    this.type = type;
    Assert.notNull(linkName);
    this.linkName = linkName;
    Assert.notNull(magic);
    this.magic = magic;
    Assert.notNull(version);
    this.version = version;
    Assert.notNull(userName);
    this.userName = userName;
    Assert.notNull(groupName);
    this.groupName = groupName;
    this.deviceMajorNumber = deviceMajorNumber;
    this.deviceMinorNumber = deviceMinorNumber;
    Assert.notNull(prefix);
    this.prefix = prefix;
  }

  public String getName() {
    return name;
  }

  public int getMode() {
    return mode;
  }

  public int getUserId() {
    return userId;
  }

  public int getGroupId() {
    return groupId;
  }

  /**
   * Returns the stored value; nothing here ties it to any content length.
   */
  public long getSize() {
    return size;
  }

  public long getModificationTime() {
    return modificationTime;
  }

  public long getChecksum() {
    return checksum;
  }

  public char getType() {
    return type;
  }

  public String getLinkName() {
    return linkName;
  }

  public String getMagic() {
    return magic;
  }

  public String getVersion() {
    return version;
  }

  public String getUserName() {
    return userName;
  }

  public String getGroupName() {
    return groupName;
  }

  public int getDeviceMajorNumber() {
    return deviceMajorNumber;
  }

  public int getDeviceMinorNumber() {
    return deviceMinorNumber;
  }

  public String getPrefix() {
    return prefix;
  }

  /**
   * Equal only when the runtime classes match and all sixteen fields match; the nine primitive
   * fields are compared first, then the seven strings by content.
   */
  public boolean equals(Object o) {
    if (this == o)
      return true;
    // Comparing getClass means a subclass instance never equals a plain Header, keeping the
    // relation symmetric.
    if (o == null || this.getClass() != o.getClass())
      return false;

    Header that = (Header) o;

    if (checksum != that.checksum)
      return false;
    if (deviceMajorNumber != that.deviceMajorNumber)
      return false;
    if (deviceMinorNumber != that.deviceMinorNumber)
      return false;
    if (groupId != that.groupId)
      return false;
    if (mode != that.mode)
      return false;
    if (modificationTime != that.modificationTime)
      return false;
    if (size != that.size)
      return false;
    if (type != that.type)
      return false;
    if (userId != that.userId)
      return false;

    // None of these strings can be null, since the constructor rejects null, so equals is called
    // on them directly.
    if (!groupName.equals(that.groupName))
      return false;
    if (!linkName.equals(that.linkName))
      return false;
    if (!magic.equals(that.magic))
      return false;
    if (!name.equals(that.name))
      return false;
    if (!prefix.equals(that.prefix))
      return false;
    if (!userName.equals(that.userName))
      return false;
    if (!version.equals(that.version))
      return false;

    return true;
  }


  /**
   * Labels follow the field order rather than the table order: name uses index 10 and mode index
   * 1, and each of the 16 entries is used exactly once.
   */
  public String toString() {
    // String fields are closed with a quote, while numeric fields and type are appended bare.
    return strings[10] + name + '\'' +
        strings[1] + mode +
        strings[0] + userId +
        strings[13] + groupId +
        strings[5] + size +
        strings[2] + modificationTime +
        strings[8] + checksum +
        strings[11] + type +
        strings[4] + linkName + '\'' +
        strings[6] + magic + '\'' +
        strings[3] + version +'\'' +
        strings[7] + userName + '\'' +
        strings[15] + groupName + '\'' +
        strings[14] + deviceMajorNumber +
        strings[12] + deviceMinorNumber +
        strings[9] + prefix + '\'' +
        '}';
  }

  /**
   * XORs each char in place with a key chosen by its index modulo 5 and returns the interned
   * string; the same keys applied twice restore the input.
   */
  private static String xorChars(char[] chars) {
    char[] b = chars;
    for (int i = 0; i < b.length; i++)
      switch (i % 5) {
        case 0:
          b[i] = (char) (b[i] ^ '\016');
          break;
        case 1:
          b[i] = (char) (b[i] ^ 'G');
          break;
        case 2:
          b[i] = (char) (b[i] ^ '\030');
          break;
        case 3:
          b[i] = (char) (b[i] ^ '{');
          break;
        default:
          b[i] = (char) (b[i] ^ 'y');
      }
    return new String(b).intern();
  }

  private static char[] toMaskedChars(String string) {
    char[] chars = string.toCharArray();
    // Only a one-character input gets this extra XOR, ahead of the position-0 key in xorChars.
    if (chars.length == 1)
      chars[0] ^= 'y';
    return chars;
  }

  /**
   * Sixteen labels, one for each field shown by toString, computed once at class initialization.
   */
  private static final String[] strings = new String[]{
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars("")),
      xorChars(toMaskedChars(""))};

}
