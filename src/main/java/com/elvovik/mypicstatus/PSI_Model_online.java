/*
 * Holds a path string and a boolean flag, set in the constructor and read through two getters.
 */
package com.elvovik.mypicstatus;

public class PSI_Model_online {
    String path;
    boolean flag;

    public PSI_Model_online(String path, boolean flag) {
        this.path = path;
        this.flag = flag;
    }

    public String getStrpath() {
        return path;
    }

    public boolean getflag() {
        return flag;
    }

}
