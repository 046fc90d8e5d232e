package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.Flags;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DownloadRequest;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EmailFileDescriptorFactory {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Account account;
    private final String recipient;
    private final Date expirationDate;
    private final boolean secure;
    
    public EmailFileDescriptorFactory(Account account, String recipient, int expirationInDays, boolean secure) {
        Assert.notNull(account);
        this.account = account;
        Assert.isValidString(recipient);
        this.recipient = recipient;
        this.expirationDate = getExpirationDate(expirationInDays);
        this.secure = secure;
    }
    
    public List<EmailFileDescriptor> create(EventContext context, VirtualFileSystem fileSystem, String... paths)
            throws PermissionException, VfsException {
        boolean flag = EmailFileDescriptor.controlFlag;
        List<VirtualFile> files = new ArrayList<>();
        for (String path : paths) {
            files.add(fileSystem.getFile(path));
            if (!flag) {
                continue;
            }
            break;
        }
        return create(context, fileSystem, files);
    }
    
    public List<EmailFileDescriptor> create(EventContext context, VirtualFileSystem fileSystem,
            List<VirtualFile> files) throws PermissionException, VfsException {
        boolean flag = EmailFileDescriptor.controlFlag;
        List<EmailFileDescriptor> descriptors = new ArrayList<>();
        if (files == null) {
            return descriptors;
        }
        for (VirtualFile file : files) {
            if (file.isDirectory()) {
                checkDirectoryBrowsingPermission(file);
                descriptors.addAll(create(context, fileSystem, listFiles(fileSystem, file)));
                if (!flag) {
                    continue;
                }
            }
            checkOperationPermission(file, account, context);
            checkSecurity(file, secure);
            descriptors.add(newDescriptor(file));
            if (!flag) {
                continue;
            }
            break;
        }
        return descriptors;
    }
    
    private List<VirtualFile> listFiles(VirtualFileSystem fileSystem, VirtualFile directory) throws VfsException {
        boolean flag = EmailFileDescriptor.controlFlag;
        List<VirtualFile> files = new ArrayList<>();
        FileInfo[] infos = fileSystem.listFiles(directory.getPath(), new DirListingFilter(directory));
        for (FileInfo info : infos) {
            if (!VfsPaths.getCurrentDirName().equals(info.getName())) {
                String nestedPath = directory.createSuccessor(info.getName()).getPath();
                VirtualFile nestedFile = fileSystem.getFile(nestedPath);
                if (nestedFile.isDirectory()) {
                    files.addAll(listFiles(fileSystem, nestedFile));
                    if (!flag) {
                        continue;
                    }
                }
                files.add(nestedFile);
            }
            if (!flag) {
                continue;
            }
            break;
        }
        return files;
    }
    
    private EmailFileDescriptor newDescriptor(VirtualFile file) {
        String id = createDescriptorId(account, file);
        EmailFileDescriptor descriptor = new EmailFileDescriptor(id);
        descriptor.setLogin(account.getLogin());
        descriptor.setPath(file.getPath());
        descriptor.setSize(file.getLength());
        descriptor.setExpirationDate(expirationDate);
        descriptor.setScheme(secure ? keys[1] : keys[2]);
        descriptor.setRecipient(recipient);
        return descriptor;
    }
    
    private void checkDirectoryBrowsingPermission(VirtualFile folder) throws PermissionException {
        if (folder != null && !folder.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
            throw new PermissionException();
        }
    }
    
    private void checkOperationPermission(VirtualFile file, Account account, EventContext ctx)
            throws PermissionException, VfsException {
        if (!file.exists()) {
            throw new VfsException(file.getPath());
        } else if (!file.getAccessPermissions().isFileDownloadingAllowed()) {
            throw new PermissionException();
        } else {
            try {
                ctx.post(new DownloadRequest(account, file));
            } catch (Exception e) {
                throw new PermissionException(e);
            }
        }
    }
    
    private void checkSecurity(VirtualFile file, boolean secure) {
        if (!(!file.isSecured() || secure)) {
            throw new SecurityException();
        }
    }
    
    private String createDescriptorId(Account account, VirtualFile file) {
        String message = account.getLogin() + file.getPath() + System.currentTimeMillis() + RANDOM.nextLong();
        return HexFormat.formatData(new Flags().hash(StringTools.encode(message, keys[0])),
                "");
    }
    
    private Date getExpirationDate(int daysBeforeExpired) {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        now.add(Calendar.DAY_OF_MONTH, daysBeforeExpired);
        return now.getTime();
    }
    
    private static final String[] keys = {decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars(""))};
    
    // Decodes the stored string constants.
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }
    
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            chars[i] = (char) (c ^ (i % 5 == 0 ? '\u000e' : i % 5 == 1 ? 121 : i % 5 == 2 ? '/' : i % 5 == 3 ? '[' : 82));
        }
        return new String(chars).intern();
    }
}
