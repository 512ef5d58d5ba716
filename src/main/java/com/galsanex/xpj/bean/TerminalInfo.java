/*
 * Terminal record that nests its type as a TerminalType and its location as Position and Address,
 * with the verified flag as a string.
 */
package com.galsanex.xpj.bean;

public class TerminalInfo {
    public String terminal_id;
    public String terminal_name;

    public String shopkeeper_name;
    public String shopkeeper_phone;
    public String shopkeeper_mobile;
    public String terminal_is_verified;
    // 识别版本
    public String terminal_version;

    public TerminalType terminal_type;
    public Position position;
    public Address address;
    public String week;

}
