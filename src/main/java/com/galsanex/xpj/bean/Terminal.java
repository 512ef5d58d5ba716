/*
 * Terminal record used by the detail, search and not-visited replies, with a nested Position and
 * Address, and every scalar field kept as a string.
 */
package com.galsanex.xpj.bean;

public class Terminal {

    public String terminal_id;
    public String terminal_name;
    public String full_spell;
    public String terminal_name_sortkey;
    /**
     * TerminalDetails copies this value into its own check_version field.
     */
    public String terminal_version;
    /**
     * TerminalDetails treats it as true only when it equals "yes", ignoring case.
     */
    public String terminal_is_verified;

    public String terminal_type_name;
    public String terminal_type_id;
    public String terminal_subtype_id;
    public String terminal_subtype_name;
    public String terminal_remove_status;
    public String shopkeeper_name;
    public String shopkeeper_phone;
    public String shopkeeper_mobile;
    public Position terminal_position;
    public Address address;
    public String week;
    public String check_version;
}
