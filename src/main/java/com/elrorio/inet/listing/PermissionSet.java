package com.elrorio.inet.listing;

/**
 * The permissions an MLSD entry's perm fact grants: a (append), c (create), d (delete), e (enter), f (rename), l (list), m (make directory), p (purge), r (read), w (write).
 */
public class PermissionSet {

    private boolean append;

    private boolean create;

    private boolean delete;

    private boolean enter;

    private boolean rename;

    private boolean list;

    private boolean makeDir;

    private boolean purge;

    private boolean read;

    private boolean write;

    public boolean isAppend() {
        return append;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    public boolean isCreate() {
        return create;
    }

    public void setCreate(boolean create) {
        this.create = create;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isEnter() {
        return enter;
    }

    public void setEnter(boolean enter) {
        this.enter = enter;
    }

    public boolean isRename() {
        return rename;
    }

    public void setRename(boolean rename) {
        this.rename = rename;
    }

    public boolean isList() {
        return list;
    }

    public void setList(boolean list) {
        this.list = list;
    }

    public boolean isMakeDir() {
        return makeDir;
    }

    public void setMakeDir(boolean makeDir) {
        this.makeDir = makeDir;
    }

    public boolean isPurge() {
        return purge;
    }

    public void setPurge(boolean purge) {
        this.purge = purge;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isWrite() {
        return write;
    }

    public void setWrite(boolean write) {
        this.write = write;
    }
}
