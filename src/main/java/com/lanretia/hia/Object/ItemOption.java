/*
 * Pairs an option id with its display name. The fields have package access, so code in this
 * package can read them without the getters.
 */
package com.lanretia.hia.Object;

public class ItemOption {
    String id_option, name_option;

    public String getId_option() {
        return id_option;
    }

    public void setId_option(String id_option) {
        this.id_option = id_option;
    }

    public String getName_option() {
        return name_option;
    }

    public void setName_option(String name_option) {
        this.name_option = name_option;
    }
}
