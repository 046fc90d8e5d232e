package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.inet.mft.subsystems.searching.AccountKey;
import com.elrorio.inet.mft.subsystems.searching.DomainKey;
import com.elrorio.inet.mft.subsystems.searching.GroupKey;
import com.elrorio.inet.mft.subsystems.searching.IndexKey;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * Keeps each search index in a folder under the index path: a domain's in the domain folder of
 * its domain, a group's and an account's in the groups and accounts folders of its domain.
 */
public class FSDirectoryManager implements DirectoryManager, DomainKey.Handler, GroupKey.Handler, AccountKey.Handler {
    private final File basePath;
    private final String domainFolder;
    private final String groupsFolder;
    private final String accountsFolder;

    public FSDirectoryManager(String basePath, String domainFolder, String groupsFolder, String accountsFolder) {
        Assert.notNull(basePath);
        this.basePath = new File(basePath);
        Assert.notNull(domainFolder);
        this.domainFolder = domainFolder;
        Assert.notNull(groupsFolder);
        this.groupsFolder = groupsFolder;
        Assert.notNull(accountsFolder);
        this.accountsFolder = accountsFolder;
    }

    public Directory getDirectory(IndexKey key) throws IOException {
        File folder = getFolder(key);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException(folder.getPath());
        }
        return FSDirectory.getDirectory(folder);
    }

    public void deleteDirectory(IndexKey key) throws IOException {
        delete(getFolder(key));
    }

    public Object visit(DomainKey key) {
        return new File(new File(basePath, key.getDomain()), domainFolder);
    }

    public Object visit(GroupKey key) {
        return new File(new File(new File(basePath, key.getDomain()), groupsFolder), key.getGroup());
    }

    public Object visit(AccountKey key) {
        return new File(new File(new File(basePath, key.getDomain()), accountsFolder), key.getAccount());
    }

    @Override
    public String toString() {
        return "FSDirectoryManager{" + basePath + '}';
    }

    private File getFolder(IndexKey key) throws IOException {
        try {
            return (File) key.accept(this);
        } catch (Visitable.VisitorException e) {
            throw new IOException(e);
        }
    }

    private static void delete(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException(file.getPath());
        }
    }
}
