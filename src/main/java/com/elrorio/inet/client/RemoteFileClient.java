package com.elrorio.inet.client;

import com.elrorio.inet.FirstVersionRequests;
import com.elrorio.inet.FourthVersionRequests;
import com.elrorio.inet.HostPortRequest;
import com.elrorio.inet.NameLookup;
import com.elrorio.inet.NonRetryableFailure;
import com.elrorio.inet.PropertyRequest;
import com.elrorio.inet.RequestFactory;
import com.elrorio.inet.SecondVersionRequests;
import com.elrorio.inet.ThirdVersionRequests;
import com.elrorio.inet.VersionRequests;
import com.elrorio.inet.events.BaseEvent;
import com.elrorio.inet.events.DirectoryChangeEvent;
import com.elrorio.inet.events.ConnectedEvent;
import com.elrorio.inet.events.CreateDirectoryEvent;
import com.elrorio.inet.events.DeleteDirectoryEvent;
import com.elrorio.inet.events.DeleteFileEvent;
import com.elrorio.inet.events.DisconnectedEvent;
import com.elrorio.inet.events.EventVisitor;
import com.elrorio.inet.events.FtpReplyEvent;
import com.elrorio.inet.events.ListingEvent;
import com.elrorio.inet.events.RenameEvent;
import com.elrorio.inet.expect.Connection2;
import com.elrorio.inet.ftp2.Data2;
import com.elrorio.inet.ftp2.Data2InputStream;
import com.elrorio.inet.ftp2.Data2OutputStream;
import com.elrorio.inet.ftp2.FileSystem2;
import com.elrorio.inet.ftp2.Filter2;
import com.elrorio.inet.ftp2.LocalFileSystemFactory;
import com.elrorio.inet.ftp2.RegexFilter;
import com.elrorio.inet.security.KeyParameters;
import com.elrorio.inet.security.ProxyParameters;
import com.elrorio.inet.security.ProxySocketProvider;
import com.elrorio.inet.security.SshParameters;
import com.elrorio.inet.security.Transport;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.Logger.Level;
import com.elrorio.util.StringTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Generic file transfer client.
 *
 */
public class RemoteFileClient {
    
    private Data2     rootFile                 = null;
    private Data2     currentFile              = null;
    private FileSystem2         fileSystem               = LocalFileSystemFactory.getInstance();
    private FileSystem2         session                  = null;
    private LinkedList       listeners                = new LinkedList();
    private TransferLogger            logger                   = null;
    private ClientSettings         settings                 = null;
    private SshParameters  connectionConfig         = null;
    private String                    serverName               = null;
    private TransferMode                  state                    = new BinaryMimeHandler(this);
    private volatile boolean          cancelled                = false;
    private int                       errorCount               = 0;
    private int                       uploadBlockSize          = 0;
    private int                       downloadBlockSize        = 0;
    private int                       sendBufferSize           = -1;
    private int                       receiveBufferSize        = -1;
    private String                    lineTerminator           = "\n";
    public static final int NONE                     = 0;
    private static int                DEFAULT_BUFFER_SIZE      = 4096;
    private static final RequestFactory      protocols                = new RequestFactory(
                                                                                new VersionRequests[] {
                                                                                    new FirstVersionRequests(),
                                                                                    new SecondVersionRequests(),
                                                                                    new ThirdVersionRequests(),
                                                                                    new FourthVersionRequests()
                                                                                });
    
    public void setCredentials(String username, String password) {
        connectionConfig.setUser(username);
        connectionConfig.setPassword(password);
    }
    
    public void setOption(String optionName, int value) {
        connectionConfig.setOptionName(optionName);
        connectionConfig.setOptionValue(value);
    }
    
    public void setHost(String host) {
        connectionConfig.setHost(host);
    }
    
    public static void clearSystemProperties() {
        Properties properties = System.getProperties();
        properties.remove(encodedStrings[23]);
        properties.remove(encodedStrings[21]);
        properties.remove(encodedStrings[22]);
        properties.remove(encodedStrings[20]);
        System.setProperties(properties);
    }
    
    /**
     * @throws RuntimeException if an invalid license is registered.
     */
    public RemoteFileClient(SshParameters connectionConfig) {
        this(connectionConfig, new File("").getAbsoluteFile());
    }
    
    /**
     * @throws RuntimeException if an invalid license is registered.
     */
    public RemoteFileClient(SshParameters connectionConfig, ClientSettings settings) {
        this(connectionConfig, new File("").getAbsoluteFile(), settings);
    }
    
    /**
     * @throws RuntimeException if an invalid license is registered.
     */
    public RemoteFileClient(SshParameters connectionConfig, File rootDirectory) {
        this(connectionConfig, rootDirectory, new ClientSettings());
        settings.getSessionSettings().getConnectorSettings().setConnector(connectionConfig.getSocketProvider());
    }
    
    /**
     * @throws RuntimeException if an invalid license is registered.
     */
    public RemoteFileClient(SshParameters connectionConfig, 
                            File rootDirectory, 
                            ClientSettings settings) {
        
        Assert.notNull(connectionConfig);
        Assert.notNull(rootDirectory);
        Assert.isTrue(
            rootDirectory.isDirectory(), encodedStrings[2] + rootDirectory);
        Assert.notNull(settings);
        LicenseChecker checker = new LicenseChecker();
        if (!checker.isValid()) {
            throw new RuntimeException(checker.getMessages());
        }
        this.connectionConfig      = new SshParameters(connectionConfig);
        this.rootFile              = fileSystem.getFile(rootDirectory.getPath());
        this.settings              = settings;
        this.logger                = this.settings.createLogger();
    }
    
    public void addListener(EventVisitor listener) {
        Assert.notNull(listener);
        LinkedList copyListeners = (LinkedList)listeners.clone();
        copyListeners.add(listener);
        synchronized (this) {
            listeners = copyListeners;
        }
    }
    
    public void removeListener(EventVisitor listener) {
        LinkedList copyListeners = (LinkedList)listeners.clone();
        copyListeners.remove(listener);
        synchronized (this) {
            listeners = copyListeners;
        }
    }
    
    public int getTimeout() {
        return connectionConfig.getTimeout();
    }
    
    public void setTimeout(int timeout) {
        connectionConfig.setTimeout(timeout);
    }
    
    /**
     * @return the value identifying the current transfer mode.
     */
    public synchronized int getState() {
        return state.getMode();
    }
    
    /**
     * Switches to the text MIME handler.
     */
    public synchronized void enableSecureMode() {
        checkConnected();
        state = new TextMimeHandler(this);
    }
    
    /**
     * Switches back to the binary MIME handler.
     */
    public synchronized void disableSecureMode() {
        checkConnected();
        state = new BinaryMimeHandler(this);
    }
    
    /**
     * Selects the MIME router or the binary handler. Sessions below version 4 are left unchanged.
     */
    public synchronized void setSecureMode(boolean secure) {
        checkConnected();
        if(((AbstractSessionFactory)session).getVersion() < 4) return;
        
        if (secure) {
            state = new MimeRouter(this);
        } else {
            disableSecureMode();
        }
    }
    
    /**
     * Same as {@link #setDownloadBlockSize(int)}.
     */
    public void setReceiveBlockSize(int size) {
        setDownloadBlockSize(size);
    }
    
    /**
     * Same as {@link #getDownloadBlockSize()}.
     */
    public int getReceiveBlockSize() {
        return getDownloadBlockSize();
    }
    
    public void setDownloadBlockSize(int size) {
        Assert.isTrue(
            size > 0 || size == NONE,
            encodedStrings[4] + size);
        
        downloadBlockSize = size;
    }
    
    public int getDownloadBlockSize() {
        return downloadBlockSize;
    }
    
    public void setUploadBlockSize(int size) {
        Assert.isTrue(
            size > 0 || size == NONE,
            encodedStrings[4] + size);
        
        uploadBlockSize = size;
    }
    
    public int getUploadBlockSize() {
        return uploadBlockSize;
    }
    
    public void setServerName(String serverName) {
        Assert.notNull(serverName);
        this.serverName = serverName;
    }
    
    public String getServerName() {
        return serverName;
    }
    
    public synchronized void setDebug(boolean debug) {
        Level level = debug ? Level.FINE : Level.OFF;
        settings.setLevel(level);
        logger.setLevel(level);
    }
    
    public synchronized void setLogStream(PrintStream logStream) {
        if (isConnected()) {
            throw new IllegalStateException(
                encodedStrings[26]);
        }
        
        logger.close();
        settings.setLogStream(logStream);
        logger                = settings.createLogger();
    }
    
    public synchronized PrintStream getLogStream() {
        return logger.getStream();
    }
    
    public synchronized boolean isConnected() {
        return
            session != null
            &&
            !session.isClosed();
    }
    
    public synchronized void connect() throws ProtocolException {
        if (isConnected()) {
            return;
        }
        try {
            ConnectionParameters cp = connectionConfig.getConnectionParameters();
            cp.setSendBuffer(sendBufferSize);
            cp.setReceiveBuffer(receiveBufferSize);
            KeyParameters pc = connectionConfig.getKeyParameters();
            session = settings.openSession(cp, pc);
            // get current working directory
            String curDir = ((AbstractSessionFactory)session).getRealPath("");
            currentFile = session.getFile(curDir);
            
            logger.info(
                encodedStrings[24] 
                + connectionConfig.getHost());
            notifyListeners(
                new ConnectedEvent(this, connectionConfig.getHost()));
        } catch (StringPair e) {
            logger.error(e.getMessage());
            throw e;
        } catch (Exception e) {
            if (e instanceof ProtocolException
                && ((ProtocolException)e).getFailure() != null
                && ((ProtocolException)e).getFailure() instanceof NonRetryableFailure) {
                // failures of this kind are not retried
                logger.error(e.getMessage());
                throw (ProtocolException)e;
            }
            errorCount++;
            if (errorCount != 1) {
                logger.error(e);
                throw e instanceof ProtocolException ?
                    (ProtocolException)e
                    : new ProtocolException(e.getMessage(), e);
            }
            
            // first failure: retry once with version 3 and version detection turned off
            settings.setVersion(3);
            settings.setVersionDetection(false);
            disconnect();
            connect();
        }
    }
    
    /** Disconnects from the server. */
    public synchronized void disconnect() {
        if (!isConnected()) {
            return;
        }
        ((AbstractSessionFactory)session).disconnect();
        
        logger.info(encodedStrings[5]);
        notifyListeners(new DisconnectedEvent(this, connectionConfig.getHost()));
    }
    
    public synchronized String getCurrentDirectory() {
        checkConnected();
        return currentFile.getPath();
    }
    
    public synchronized void changeDirectory(String dir) throws ProtocolException {
        Assert.isValidString(dir);
        checkConnected();
        try {
            String path = PathUtils.resolve(currentFile.getPath(), dir);
            PropertyRequest changedir = protocols.createPropertyRequest(((AbstractSessionFactory)session).getVersion());
            changedir.setPath(encodePath(path));
            changedir.execute((AbstractSessionFactory)session);
            if (changedir.getBoolean() == null || !changedir.getBoolean().booleanValue()) {
                throw new ProtocolException(
                    encodedStrings[25] + dir + encodedStrings[9]);
            }
            currentFile = session.getFile(path);
            // notify our listeners
            notifyListeners(new DirectoryChangeEvent(this, getCurrentDirectory()));
        } catch (Exception e) {
            throw e instanceof ProtocolException ? (ProtocolException)e : 
                new ProtocolException(e.getMessage(), e);
        }
    }
    
    public synchronized void goToRoot() throws ProtocolException {
        changeDirectory(encodedStrings[6]);
    }
    
    public synchronized File getRootDirectory() {
        return new File(rootFile.getPath());
    }
    
    public synchronized void setRootDirectory(File rootDirectory) {
        Assert.isTrue(
            rootDirectory.exists(), encodedStrings[16]);
        Assert.isTrue(
            rootDirectory.isDirectory(), rootDirectory + encodedStrings[9]);
        rootFile = fileSystem.getFile(rootDirectory.getPath());
    }
    
    /**
     * Returns an enumeration of the file objects in the current remote directory.
     */
    public synchronized Enumeration listFiles() throws ProtocolException {
        return listFiles(encodedStrings[3]);
    }
    
    /**
     * <p>Returns an enumeration of the file objects in the current remote directory which
     * have names that match the specified pattern.</p>
     *
     * @param    regex    the pattern for names that will be listed. Regular expressions are supported.
     */
    public synchronized Enumeration listFiles(final String regex) throws ProtocolException {
        return listFiles(new RegexFilter(regex));
    }
    
    /**
     * Returns a list of names in the current directory, joined with a common separator.
     */
    public synchronized String listNames() throws ProtocolException {
        return listNames(encodedStrings[3]);
    }
    
    /**
     * Returns a list of names joined with a common separator that match a particular pattern in the current directory.
     */
    public synchronized String listNames(String regex) throws ProtocolException {
        String separator = encodedStrings[12];
        StringBuffer results = new StringBuffer();
        Enumeration en = listFiles(regex);
        while (en.hasMoreElements()) {
            results.append(en.nextElement()).append(separator);
        }
        return results.toString();
    }
    
    /**
     * <p> Returns an enumeration of the names of the files and directories in
     * the remote current directory.</p>
     *
     */
    public synchronized Enumeration listPaths() throws ProtocolException {
        return listPaths(encodedStrings[3]);
    }
    
    /**
     * <P>Returns an enumeration of the names of the files and directories in
     * the remote current directory if the name matches the specified regular expression.</p>
     *
     */
    public synchronized Enumeration listPaths(String regex) throws ProtocolException {
        
        Assert.notNull(regex);
        checkConnected();
        try {
            Data2[] remoteFiles     = 
                currentFile.listFiltered(
                    new RegexFilter(regex));
            Vector          fileNamesVector = new Vector(remoteFiles.length);
            for (int i = 0; i < remoteFiles.length; i++) {
                fileNamesVector.add(remoteFiles[i].getName());
            }
            notifyListeners(
                new ListingEvent(this, fileNamesVector.elements()));
            return fileNamesVector.elements();
        } catch (StatusException e) {
            // throw more specific exception
            throw ExceptionMapper.map(e, currentFile.getName());
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }
    
    public synchronized Enumeration listLocalFiles(String regex) {
        Vector vector = new Vector();
        try {
            Data2[] files    = rootFile.listFiltered(new RegexFilter(regex));
            for (int i = 0; i < files.length; i++) {
                vector.add(new File(files[i].getPath()));
            }
        } catch (IOException ignore) {
        }
        return vector.elements();
    }
    
    /** List all local files in this directory. */
    public synchronized Enumeration listLocalFiles() {
        return listLocalFiles(encodedStrings[3]);
    }
    
    /**
     * Creates the named directory.
     *
     * @param    dir    name of the directory to create.
     */
    public synchronized void createDirectory(
        String dir) throws ProtocolException {
        
        Assert.isValidString(dir);
        try {
            String target = PathUtils.resolve(
                currentFile.getPath(), dir);
            session.getFile(target).createDirectory();
            notifyListeners(
                new CreateDirectoryEvent(this, dir, currentFile.getPath()));
        } catch (StatusException e) {
            // throw a more specific exception
            throw ExceptionMapper.map(e, dir);
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }
    
    /**
     * Creates every missing directory along the given remote path. The working
     * directory is restored afterwards.
     *
     * @param    path    path to create on the remote server
     */
    public synchronized void changeOrCreateDirectory(String path) throws ProtocolException {
        String pwd = getCurrentDirectory();
        if (path.startsWith(pwd)) {
            path = path.substring(pwd.length());
        } else if (path.startsWith("")) {
            // path is absolute from root. change to root
            changeDirectory("");
        }
        StringTokenizer directories = new StringTokenizer(path, "");
        while (directories.hasMoreElements()) {
            boolean found = false;
            String directory = (String)directories.nextElement();
            try {
                Enumeration files = listFiles();
                while (files.hasMoreElements()) {
                    if (((RemoteFile2)files.nextElement()).getName().equals(directory)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    changeDirectory(directory);
                } else {
                    createDirectory(directory);
                    changeDirectory(directory);
                }
            } catch (ProtocolException e) {
                throw e;
            }
        }
        changeDirectory(pwd);
    }
    
    public synchronized File getLocalDirectory(String pathname) {
        Assert.isValidString(pathname);
        String relative =
            StringTools.replace(
            StringTools.replace(
            pathname,
            encodedStrings[0], ""), 
            encodedStrings[1], "");
        File dir = new File(rootFile.getPath(), relative);
        
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    
    /** Deletes the specified directory from the remote server. */
    public synchronized void deleteDirectory(String dir) throws ProtocolException {
        deleteRemote(dir, false);
        // notify our listeners
        notifyListeners(
            new DeleteDirectoryEvent(
            this, dir, currentFile.getPath()));
    }
    
    /**
     * Deletes the given remote file or directory.
     * If recursion is specified for directories, all contained files are deleted.
     */
    public synchronized void deleteRemote(String pathname, boolean recursive)
    throws ProtocolException {
        
        Assert.notNull(pathname);
        checkConnected();
        
        String path = PathUtils.resolve(
            currentFile.getPath(), pathname);
        Data2  object = session.getFile(path);
        
        try {
            if (recursive) {
                deleteRecursive(object);
            } else {
                object.delete();
                // notify our listeners
                notifyListeners(
                    new DeleteDirectoryEvent(this, path, currentFile.getPath()));
            }
        } catch (StatusException e) {
            // throw a more specific exception
            throw ExceptionMapper.map(e, path);
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }
    
    /**
     * @return the value of the boolean property for the specified
     *         files/directory
     */
    public boolean getBoolean(String file) throws ProtocolException {
        Boolean result = getPropertyRequest(file).getBoolean();
        if (result != null) {
            return result.booleanValue();
        } else {
            throw new ProtocolException(
                encodedStrings[14]);
        }
    }
    
    /**
     * @return the value of the integer property for the specified
     *         files/directory
     */
    public synchronized int getInteger(String file) throws ProtocolException {
        Integer result =
            getPropertyRequest(file).getInteger();
        if (result != null) {
            return result.intValue();
        } else {
            throw new ProtocolException(
                encodedStrings[13]);
        }
    }
    
    /**
     * Set the value of the integer property for the specified files/directory.
     * @param name  The file or directory whose property is set.
     * @param value The value to be set.
     * @throws ProtocolException if there is a problem setting the property
     */
    public void setInteger(String name, int value) throws ProtocolException {
        Assert.isValidString(name);
        HostPortRequest req = protocols.createHostPortRequest(((AbstractSessionFactory)session).getVersion());
        req.setHost(encodePath(PathUtils.resolve(currentFile.getPath(), name)));
        req.setPort(value);
        req.execute((AbstractSessionFactory)session);
    }
    
    /**
     * Sets the send buffer used by the next connection.
     */
    public synchronized void setSendBuffer(int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }
    
    /**
     * Sets the receive buffer used by the next connection.
     */
    public synchronized void setReceiveBuffer(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }
    
    /**
     * @return the value of the date property for the specified
     *         files/directory
     */
    public synchronized Date getDate(String file) throws ProtocolException {
        Date result = getPropertyRequest(file).getDate();
        if (result != null) {
            return result;
        } else {
            throw new ProtocolException(
                encodedStrings[28]);
        }
    }
    
    /**
     * @return the value of the long property for the specified
     *         files/directory
     */
    public synchronized long getLong(String file) throws ProtocolException {
        Long result = getPropertyRequest(file).getLong();
        if (result != null) {
            return result.longValue();
        } else {
            throw new ProtocolException(
                encodedStrings[15]);
        }
    }
    
    /**
     * Opens a stream that reads the given remote file.
     * @param path the name of the path to download.
     * @param offset the offset into the file at which to start downloading.
     */
    public InputStream openInputStream(String path, long offset) throws ProtocolException {
        try {
            String remotePath    = PathUtils.resolve(
                currentFile.getPath(),
                path);
            Data2     remoteFile    = session.getFile(remotePath);
            return new Data2InputStream(
                remoteFile,
                offset);
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }
    
    /**
     * Opens a stream that writes the given remote file.
     * @param path the name of the path to save.
     * @param offset the offset into the file at which to start saving.
     * @param overwrite not used.
     */
    public OutputStream openOutputStream(String path, long offset, boolean overwrite)
    throws ProtocolException {
        try {
            String remotePath = PathUtils.resolve(
                currentFile.getPath(),
                path);
            Data2 remoteFile = session.getFile(remotePath);
            return new Data2OutputStream(
                remoteFile,
                offset);
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }
    
    /** Deletes the specified file. */
    public synchronized void deleteFile(String file) throws ProtocolException {
        Assert.isValidString(file);
        
        checkConnected();
        
        String path = PathUtils.resolve(currentFile.getPath(), file);
        try {
            Data2 object = session.getFile(path);
            object.delete();
            // notify our listeners
            notifyListeners(
                new DeleteFileEvent(
                this, file, currentFile.getPath()));
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }
    
    /**
     * Deletes the files and directories in the current remote directory whose names
     * match the given pattern.
     */
    public synchronized void deleteContents(String regex) throws ProtocolException {
        Enumeration files = listFiles(regex);
        while (files.hasMoreElements() && !isCancelled()) {
            RemoteFile2 file = (RemoteFile2)files.nextElement();
            String      name = file.getName();
            if (file.isDirectory()) {
                deleteDirectory(name);
            } else {
                deleteFile(name);
            }
        }
    }
    
    /**
     * Rename or move a file or directory on the remote server.
     *
     * @param from the file to rename.
     * @param to the desired name.
     */
    public synchronized void rename(String from, String to) throws ProtocolException {
        Assert.isValidString(from);
        Assert.isValidString(to);
        
        checkConnected();
        
        Data2 source = session.getFile(PathUtils.resolve(currentFile.getPath(), from));
        Data2 dest = session.getFile(PathUtils.resolve(currentFile.getPath(), to));
        
        try {
            source.moveTo(dest);
            // notify our listeners
            notifyListeners(
                new RenameEvent(this, from, to, currentFile.getPath()));
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }
    
    /**
     * Asks the server to translate the specified path.
     *
     * @return a String representing the remote path as the server reports it.
     */
    public String encodePath(String path) throws ProtocolException {
        Assert.isValidString(path);
        NameLookup nameLookup = protocols.createNameLookup(((AbstractSessionFactory)session).getVersion());
        nameLookup.setName(path);
        nameLookup.resolve((AbstractSessionFactory)session);
        return nameLookup.decodeName(settings.getEncoding());
    }
    
    public boolean exists(String remotePath) throws ProtocolException {
        try {
            Assert.isValidString(remotePath);
            PropertyRequest getFile = protocols.createPropertyRequest(((AbstractSessionFactory)session).getVersion());
            getFile.setPath(encodePath(remotePath));
            getFile.execute((AbstractSessionFactory)session);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Cancels an in-progress download or upload.
     */
    public void cancel() {
        cancelled   = true;
    }
    
    /**
     * @return true if the current download or upload is cancelled.
     */
    public boolean isCancelled() {
        return cancelled;
    }
    
    /**
     * Resets the cancelled flag.
     */
    public void resetCancel() {
        cancelled   = false;
    }
    
    /**
     * <p>Downloads the specified file, writing it to the local directory.</p>
     *
     * @param remoteFile The name of the remote file to download.
     *
     */
    public synchronized File download(String remoteFile) throws ProtocolException {
        return download(PathUtils.getFileName(remoteFile), remoteFile);
    }
    
    public synchronized File download(String localFile, String remoteFile) throws ProtocolException {
        return download(localFile, remoteFile, 0);
    }
    
    /**
     * Download to the supplied stream.
     */
    public synchronized void downloadToStream(OutputStream out, String remoteFile)
    throws ProtocolException {
        
        Assert.notNull(out);
        Assert.notNull(remoteFile);
        checkConnected();
        
        String remote = PathUtils.resolve(
            currentFile.getPath(), remoteFile);
        Data2  in     = session.getFile(remote);
        state.download(in, out, 0);
    }
    
    /**
     * Resume a download into the local directory. The file keeps the name <code>localFile</code>
     * and is loaded from the specified offset.
     */
    public synchronized File download(String localFile, long offset) throws ProtocolException {
        return download(localFile, localFile, offset);
    }
    
    /**
     * Downloads <code>remoteFile</code> to <code>localFile</code>, starting at the specified offset.
     */
    public synchronized File download(
        String localFile, String remoteFile, long offset) throws ProtocolException {
        
        Assert.notNull(localFile);
        Assert.notNull(remoteFile);
        checkConnected();
        
        Data2 in = session.getFile(
            PathUtils.resolve(currentFile.getPath(), remoteFile));
        Data2     out;
        // absolute local paths are used as they are, others are resolved against the root directory
        out = isAbsolutePath(localFile) ?
            fileSystem.getFile(
            localFile) :
            fileSystem.getChild(
            rootFile,
            localFile);
        File localFileObj = new File(out.getPath());
        if (offset <= 0) {
            FileOutputStream outStream = null;
            try {
                localFileObj.getParentFile().mkdirs();
                outStream = new FileOutputStream(localFileObj);
                state.download(in, outStream, offset);
            } catch (ProtocolException e) {
                throw e;
            } catch (Exception e) {
                throw e instanceof ProtocolException ? (ProtocolException)e :
                    new ProtocolException(e.getMessage(), e);
            } finally {
                IOTools.close(outStream);
            }
        } else {
            state.downloadFile(in, out, offset);
        }
        return localFileObj;
    }
    
    /**
     * <P>Loads each file in the specified directory. All subdirectories are recursively loaded.</P>
     *
     * @param dir the path of the directory to load.
     */
    public synchronized void downloadDirectory(String dir) throws ProtocolException {
        Assert.isValidString(dir);
        checkConnected();
        Data2 origDir  = currentFile;
        Data2 origRoot = rootFile;
        try {
            changeDirectory(
                PathUtils.resolve(currentFile.getPath(), dir));
            setRootDirectory(
                getLocalDirectory(dir));
            Enumeration files = listFiles();
            while (files.hasMoreElements() && !isCancelled()) {
                Data2 file = (Data2)files.nextElement();
                String path = file.getName();
                if (!isPlainName(path)) {
                    throw new ProtocolException("Invalid file name in listing: " + path);
                }
                // download file or directory
                if (file.isDirectory()) {
                    downloadDirectory(path);
                } else {
                    download(path);
                }
            }
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            currentFile = origDir;
            rootFile    = origRoot;
        }
    }
    
    /**
     * Downloads the given directory, retrying up to <code>maxRetry</code> times upon failure.
     */
    public synchronized void downloadWithRetries(String path, int maxRetry) throws ProtocolException {
        retryDownload(path, maxRetry, 0);
    }
    
    /**
     * Downloads the given directory, retrying up to <code>maxRetry</code> times upon failure.
     *
     * @param path The path to the directory to be downloaded.
     * @param maxRetry The maximum number of times to retry in case of error.
     * @param sleepTime The time (in seconds) to wait between retries.
     */
    public synchronized void retryDownload(String path, int maxRetry, int sleepTime)
    throws ProtocolException {
        
        // store current directory
        String srcDir = getCurrentDirectory();
        // change to directory we want to download.
        changeDirectory(path);
        // store local dir
        File localDir  = getRootDirectory();
        boolean done    = false;
        String folder  = FileTools.getDirectoryName(path);
        if (!folder.equals(encodedStrings[6])) {
            setRootDirectory(
                getLocalDirectory(folder));
        }
        // walk the current directory and vector all files found
        Vector filesVector   = collectPaths(path);
        Vector directoryList = collectFiles(path);
        // Create local directories
        createLocalDirectories(directoryList, new File(path));
        // Set current directory as new start directory
        String root       = getCurrentDirectory();
        File   localRootDir = getRootDirectory();
        // now process each entry of the vector
        for (int currRetry = 0; currRetry <= maxRetry; currRetry++) {
            try {
                downloadFiles(
                    root,
                    localRootDir,
                    filesVector);
                done = true;
            } catch (Exception e) {
                if (currRetry >= maxRetry) {
                    throw e instanceof ProtocolException ? (ProtocolException)e :
                        new ProtocolException(e.getMessage(), e);
                }
                if (currRetry < maxRetry) {
                    try {
                        Thread.sleep(sleepTime * 1000);
                    } catch (InterruptedException ie) {
                        // ignore
                    }
                }
                disconnect();
                connect();
            }
            if (done) {
                // restore the current dir
                changeDirectory(srcDir);
                setRootDirectory(localDir);
                break;
            }
        }
    }
    
    /**
     * Downloads each listed file, mirroring its remote subdirectory locally.
     */
    private void downloadFiles(
        String root, File localRootDir, Vector filesVector)
        throws IOException, ProtocolException {
        
        File localFileOrigParent = new File(root);
        while (filesVector.size() > 0 && !isCancelled()) {
            changeDirectory(root);
            setRootDirectory(localRootDir);
            String pathToFiles2Load = (String)filesVector.elementAt(0);
            File   fileToLoad     = new File(pathToFiles2Load);
            String fileParent      = FileTools.getRelativePath(
                localFileOrigParent, fileToLoad);
            if (fileParent != null && !fileParent.equals("")) {
                changeDirectory(fileParent);
                setRootDirectory(
                    getLocalDirectory(fileParent));
            }
            File fileName = download(fileToLoad.getName());
            filesVector.remove(0);
            fileName = null;
        }
    }
    
    /**
     * <p>Calls <code>download()</code> for each file in the Enumeration.</p>
     *
     * @param files the files to download.
     */
    public synchronized void downloadAll(Enumeration files) throws ProtocolException {
        Assert.notNull(files);
        checkConnected();
        while (files.hasMoreElements() && !isCancelled()) {
            download((String)files.nextElement());
        }
    }
    
    /**
     * Download all files in the current remote directory matching the specified filter that
     * are not subdirectories.
     */
    public synchronized void downloadFilesIn(String regex) throws ProtocolException {
        Assert.notNull(regex);
        checkConnected();
        Vector files = new Vector();
        Enumeration en = listFiles(regex);
        while (en.hasMoreElements()) {
            Data2 file = (Data2)en.nextElement();
            try {
                if (!file.isDirectory()) {
                    files.add(file.getName());
                }
            } catch (StatusException e) {
                // throw a more specific exception
                throw ExceptionMapper.map(e, file.getName());
            } catch (IOException e) {
                throw new ProtocolException(e.getMessage(), e);
            }
        }
        downloadAll(files.elements());
    }
    
    /**
     * Uploads an arbitrary byte array to a remote file.
     */
    public synchronized void uploadBytes(byte[] bytes, String path)
    throws ProtocolException {
        uploadBytes(bytes, path, false);
    }
    
    /**
     * Uploads the specified InputStream to a remote file. The stream is NOT closed.
     *
     * @param stream the stream to upload.
     * @param path the path of the remote file.
     * @param resume <code>true</code> to resume an upload, <code>false</code> to upload the file from the beginning.
     */
    public synchronized void uploadStream(InputStream stream, String path, boolean resume) 
    throws ProtocolException {
        
        Assert.notNull(path);
        checkConnected();
        
        Data2 out = 
            session.getFile(
                PathUtils.resolve(
                    currentFile.getPath(), 
                    path));
        
        long offset = getResumeOffset(out, resume);
        state.upload(stream, out, offset);
    }
    
    /**
     * Uploads the specified InputStream to a remote file. The stream is NOT closed.
     *
     * @param stream the stream to upload.
     * @param path the path of the remote file.
     */
    public synchronized void uploadStream(InputStream stream, String path)
    throws ProtocolException {
        uploadStream(stream, path, false);
    }
    
    /**
     * Uploads an arbitrary byte array to a remote file.
     */
    public synchronized void uploadBytes(byte[] bytes, String path, boolean resume)
    throws ProtocolException {
        Assert.notNull(bytes);
        uploadStream(new ByteArrayInputStream(bytes), path, resume);
    }
    
    /**
     * Uploads the specified file to the current remote directory.
     */
    public synchronized void uploadFile(File file) throws ProtocolException {
        uploadFile(file, false);
    }
    
    /**
     * Uploads the file under a temporary name built from the suffix, then deletes the
     * remote file with the original name and renames the upload to it. Without a valid
     * suffix the file is uploaded directly.
     */
    public synchronized void uploadWithSuffix(String suffix, File file)
    throws ProtocolException {
        if (StringTools.isValidString(suffix)) {
            String tempRemoteName =
                (suffix.startsWith(""))
                    ? file.getName() + suffix
                    : file.getName() + "" + suffix;
            uploadFile(file, tempRemoteName);
            if (!cancelled) {
                String fname = file.getName();
                deleteFile(fname);
                rename(tempRemoteName, fname);
            }
        } else {
            uploadFile(file, false);
        }
    }
    
    /**
     * Uploads the specified file to the current remote directory.
     *
     * @param resume <code>true</code> to resume an interrupted transfer.
     */
    public synchronized void uploadFile(File file, boolean resume)
    throws ProtocolException {
        Assert.notNull(file);
        uploadFile(file, file.getName(), resume);
    }
    
    /**
     * Uploads the specified local file to the given remote pathname.
     * The file upload will be started from the beginning.
     */
    public synchronized void uploadFile(File local, String remote)
    throws ProtocolException {
        uploadFile(local, remote, false);
    }
    
    /**
     * Uploads the specified local file to the given remote pathname. The pathname is relative
     * to the current remote directory. Directories are uploaded recursively.
     *
     * @param resume <code>true</code> to resume the transfer.
     */
    public synchronized void uploadFile(File local, String remote, boolean resume)
    throws ProtocolException {
        if (local.isDirectory()) {
            uploadDirectory(local, remote);
        } else {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(local);
                uploadStream(stream, remote, resume);
            } catch (IOException e) {
                throw new ProtocolException(e.getMessage(), e);
            } finally {
                IOTools.close(stream);
            }
        }
    }
    
    /** Uploads the specified file/path. */
    public synchronized void uploadPath(String path) throws ProtocolException {
        uploadPath(path, false);
    }
    
    /** Uploads the specified file/path. */
    public synchronized void uploadPath(String path, boolean resume) throws ProtocolException {
        uploadPath(
            path,
            isAbsolutePath(path) ?
            new File(path).getName() : path,
            resume);
    }
    
    /** Uploads the specified file/path. */
    public synchronized void uploadPath(String path, String remote) throws ProtocolException {
        uploadPath(path, remote, false);
    }
    
    /**
     * Uploads the file specified by <code>path</code>. The path is resolved against the local
     * root directory if it is not already an absolute path.
     */
    public synchronized void uploadPath(String path, String remote, boolean resume)
    throws ProtocolException {
        uploadFile(
            isAbsolutePath(path) ?
            new File(path) : new File(rootFile.getPath(), path),
            remote, resume);
    }
    
    /** Uploads the specified file from the specified offset. */
    public synchronized void uploadFile(File file, long offset) throws ProtocolException {
        uploadFile(file, file.getName(), offset);
    }
    
    /**
     * Uploads the specified file.
     *
     * @param source the file to upload
     * @param remoteFile the remote location the file will be uploaded to
     * @param offset the starting offset of the upload
     */
    public synchronized void uploadFile(File source, String remoteFile, long offset)
    throws ProtocolException {
        
        Assert.notNull(source);
        Assert.isTrue(
            !source.isDirectory(),
            encodedStrings[17]);
        Data2 in = fileSystem.getFile(source.getPath());
        Data2 out = session.getFile(
            PathUtils.resolve(
            currentFile.getPath(),
            remoteFile));
        
        state.uploadFile(in, out, offset);
        
    }
    
    /**
     * Uploads the local file to the remote file of the same name, starting at the given offset.
     */
    public synchronized void uploadFrom(String path, long offset) throws ProtocolException {
        uploadFrom(path, path, offset);
    }
    
    /**
     * Uploads the specified file.
     *
     * @param localFile the local file to upload
     * @param remoteFile the remote location the file will be uploaded to
     * @param offset the starting offset of the upload
     */
    public synchronized void uploadFrom(String localFile, String remoteFile, long offset)
    throws ProtocolException {
        uploadFile(
            isAbsolutePath(localFile) ?
            new File(localFile) :
            new File(rootFile.getPath(), localFile),
            remoteFile, offset);
    }
    
    public synchronized void uploadDirectory(File dir) throws ProtocolException {
        uploadDirectory(
            dir, dir.getName(), null);
    }
    
    /**
     * Uploads the directory and its subdirectories.
     *
     * @param dir the directory to upload.
     * @param maxUploadRetries defines how many times to attempt to
     *        upload files upon failure
     */
    public synchronized void uploadDirectory(File dir, int maxUploadRetries)
    throws ProtocolException {
        uploadDirectory(dir, maxUploadRetries, null);
    }
    
    /**
     * Uploads the directory and its subdirectories.
     *
     * @param dir               the directory to upload.
     * @param maxUploadRetries  defines how many times to attempt to upload files upon failure
     * @param extension         the suffix of the temporary name files are first uploaded under.
     */
    public synchronized void uploadDirectory(
        File dir, int maxUploadRetries, String extension) throws ProtocolException {
        
        uploadDirectory(
            dir, maxUploadRetries, 0, extension);
    }
    
    /**
     * Upload local dir recursively. Files will be retried
     * "maxUploadRetries" times upon failure.
     *
     * @param dir The local directory to upload.
     * @param maxUploadRetries The maximum number of times to retry in case of error.
     * @param sleepTime The time (in seconds) to wait between retries.
     * @param extension the suffix of the temporary name files are first uploaded under.
     */
    public synchronized void uploadDirectory(
        File dir, int maxUploadRetries, int sleepTime, String extension)
        throws ProtocolException {
        
        Assert.notNull(dir);
        Assert.isTrue(dir.exists(), dir + encodedStrings[8]);
        Assert.isTrue(dir.isDirectory(), dir + encodedStrings[9]);
        
        checkConnected();
        
        String srcVectorDir = getCurrentDirectory();
        
        if (!dir.exists()) {
            throw new ProtocolException(
                encodedStrings[19]
                + dir.getAbsolutePath()
                + encodedStrings[18]);
        }
        
        boolean done = false;
        // create root dir
        createDirectory(dir.getName());
        changeDirectory(dir.getName());
        // store local dir
        File localDir = getRootDirectory();
        setRootDirectory(dir);
        // walk the current directory and vector all files found
        Vector files2Upload = FileTools.listFiles(dir);
        // Get current directory
        String sourceRootPath = getCurrentDirectory();
        // Create remote directories or change if they exist
        changeDirectories(
            FileTools.getEmptyDirList(dir), dir);
        // now process each entry of the vector
        for (int attempt = 0; attempt <= maxUploadRetries; attempt++) {
            try {
                uploadDirectoryFiles(
                    sourceRootPath,
                    extension,
                    files2Upload,
                    dir);
                done = true;
            } catch (Exception ex) {
                if (attempt >= maxUploadRetries) {
                    throw ex instanceof ProtocolException ? (ProtocolException)ex
                        : new ProtocolException(ex.getMessage(), ex);
                }
                if (attempt < maxUploadRetries) {
                    try {
                        Thread.sleep(sleepTime * 1000);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
                disconnect();
                connect();
            }
            if (done) {
                // restore the current dir
                changeDirectory(srcVectorDir);
                setRootDirectory(localDir);
                break;
            }
        }
    }
    
    private void uploadDirectoryFiles(
        String sourceRootPath, String extension, Vector files2Upload, File dir)
        throws ProtocolException, IOException {
        
        while (files2Upload.size() > 0 && !isCancelled()) {
            changeDirectory(sourceRootPath);
            String fileName      = (String)files2Upload.elementAt(0);
            File   currentFile = new File(fileName);
            // We have to strip out the full path to the source
            // main directory
            String destFileName;
            destFileName =
                FileTools.getRelativePath(
                    dir, currentFile);
            if (StringTools.isValidString(destFileName)) {
                changeOrCreateDirectory(sourceRootPath + destFileName);
            } else {
                destFileName = sourceRootPath;
            }
            changeDirectory(destFileName);
            
            if (currentFile.isFile()) {
                uploadWithSuffix(extension, currentFile);
            }
            files2Upload.remove(fileName);
        }
    }
    
    /**
     * Uploads the directory to <code>destDir</code> without a temporary suffix.
     */
    private synchronized void uploadDirectory(File dir, String destDir)
    throws ProtocolException {
        uploadDirectory(dir, destDir, null);
    }
    
    /**
     * Upload the specified directory to destDir.
     *
     * @param destDir The destination directory, relative to the current remote directory.
     */
    public synchronized void uploadDirectory(File dir, String destDir, String tempExtension)
    throws ProtocolException {
        Assert.notNull(dir);
        Assert.isTrue(dir.exists(), dir + encodedStrings[8]);
        Assert.isTrue(dir.isDirectory(), dir + encodedStrings[9]);
        Assert.notNull(destDir);
        checkConnected();
        
        Data2 origDir  = currentFile;
        Data2 origRoot = rootFile;
        try {
            Data2 create = session.getChild(currentFile, destDir);
            if (!create.exists()) {
                create.createDirectory();
            }
            
            changeDirectory(destDir);
            setRootDirectory(dir);
            Enumeration files = listLocalFiles(encodedStrings[7]);
            while (files.hasMoreElements() && !isCancelled()) {
                File file = (File)files.nextElement();
                if (file.isDirectory()) {
                    uploadDirectory(file, file.getName(), tempExtension);
                } else {
                    uploadWithSuffix(tempExtension, file);
                }
            }
        } catch (ProtocolException pe) {
            throw pe;
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            currentFile = origDir;
            rootFile    = origRoot;
        }
    }
    
    /** Calls uploadPath for each element in the Enumeration. */
    public synchronized void uploadAll(Enumeration fileNames)
    throws ProtocolException {
        Assert.notNull(fileNames);
        checkConnected();
        while (fileNames.hasMoreElements() && !isCancelled()) {
            uploadPath((String)fileNames.nextElement());
        }
    }
    
    /**
     * Upload all files in the current local directory matching the specified filter that
     * are not subdirectories.
     */
    public synchronized void uploadFilesIn(String regex) throws ProtocolException {
        Assert.notNull(regex);
        checkConnected();
        Vector files = new Vector();
        Enumeration en = listLocalFiles(regex);
        while (en.hasMoreElements()) {
            File temp = (File)en.nextElement();
            if (!temp.isDirectory()) {
                files.add(temp.getName());
            }
        }
        uploadAll(files.elements());
    }
    
    // the names the workflow actions and the configuration scripts call the client by

    public void setDebugStream(PrintStream debugStream) {
        setLogStream(debugStream);
    }

    /** Points the client at another host, for the next {@link #connect()}. */
    public void changeHost(String host) {
        setHost(host);
    }

    public String getDir() {
        return getCurrentDirectory();
    }

    public void setDir(String dir) throws ProtocolException {
        changeDirectory(dir);
    }

    /** The files ({@link RemoteFile2}) of the current remote directory. */
    public Enumeration getDirListing() throws ProtocolException {
        return listFiles();
    }

    /** The names of the files of the current remote directory, as {@link #listNames()} joins them. */
    public String getListing() throws ProtocolException {
        return listNames();
    }

    /** The names of the files of a remote directory; the current directory stays. */
    public String getListing(String path) throws ProtocolException {
        String current = getCurrentDirectory();
        changeDirectory(path);
        try {
            return listNames();
        } finally {
            changeDirectory(current);
        }
    }

    public void deleteDir(String dir, boolean recursive) throws ProtocolException {
        deleteRemote(dir, recursive);
    }

    /** Removes the remote directory of the local directory's name. */
    public void removeDirectory(File dir) throws ProtocolException {
        deleteDirectory(dir.getName());
    }

    /** Deletes the files (not the directories) of the current remote directory whose names match. */
    public void deleteMatchingFiles(String regex) throws ProtocolException {
        for (Enumeration files = listFiles(regex); files.hasMoreElements() && !isCancelled();) {
            Data2 file = (Data2) files.nextElement();
            if (!file.isDirectory()) {
                deleteFile(file.getName());
            }
        }
    }

    public void renameFile(String from, String to) throws ProtocolException {
        rename(from, to);
    }

    /** The local directory downloads go to and relative upload paths start from. */
    public void setLocalDir(File localDir) {
        setRootDirectory(localDir);
    }

    /** Downloads a remote directory with its subdirectories into the local directory. */
    public void downloadDir(String remoteDir, int maxRetries, int retryInterval) throws ProtocolException {
        retryDownload(remoteDir, maxRetries, retryInterval);
    }

    /** Uploads a local directory with its subdirectories into the current remote directory. */
    public void uploadDir(File dir, int maxRetries, int retryInterval, String tempExtension) throws ProtocolException {
        uploadDirectory(dir, maxRetries, retryInterval, tempExtension);
    }

    /** @param resume append to what the server holds of the file already */
    public void upload(File file, boolean resume) throws ProtocolException {
        uploadFile(file, resume);
    }

    public void upload(File file, String remoteName, boolean resume) throws ProtocolException {
        uploadFile(file, remoteName, resume);
    }

    public File download(File file) throws ProtocolException {
        return download(file.getPath(), file.getName());
    }

    public File download(File file, String remoteName) throws ProtocolException {
        return download(file.getPath(), remoteName);
    }

    /** The session with the server, open while the client is connected. */
    public FileSystem2 getSession() {
        return session;
    }

    /** Text transfers: line ends converted. */
    public void setAscii() {
        enableSecureMode();
    }

    /** Binary transfers: bytes as they are. */
    public void setBinary() {
        disableSecureMode();
    }

    /** Text or binary by each file's MIME type (servers of version 4 on), else binary. */
    public void setAuto(boolean auto) {
        setSecureMode(auto);
    }

    public void useDefaultMode() {
        setBinary();
    }

    public void useAlternateMode() {
        setAscii();
    }

    /** The line end text files get on the server (a line feed unless set). */
    public void setLineTerminator(String lineTerminator) {
        Assert.notNull(lineTerminator);
        this.lineTerminator = lineTerminator;
    }

    String getLineTerminator() {
        return lineTerminator;
    }

    /** The character set of the file names sent and read. */
    public void setCharset(String charset) {
        settings.setEncoding(charset);
    }

    /** The name the server goes by in the client's output. */
    public void setLabel(String label) {
        setServerName(label);
    }

    /**
     * A script's {@code flag NAME}. No setting of this client is chosen by a name (each has its own
     * setter, which the script's own commands call), so a named flag has nothing to turn on.
     */
    public void setFlag(String name, boolean value) {
    }

    /**
     * A script's {@code path ADDRESS}: the address FTP and FTPS give the server for data
     * connections. SFTP carries its data in the one SSH connection, so there is none to give.
     */
    public void setPath(String localAddress) {
    }

    /**
     * A script's {@code format CHARSET}: the server's character set of FTP and FTPS text
     * transfers. SFTP text transfers convert line ends only (the script's line-end command sets
     * them), so there is no character set to convert to.
     */
    public void setFormat(String format) {
    }

    /**
     * Runs a command on the server over an exec channel of the session's SSH connection; its output
     * reaches the listeners as the reply.
     */
    public void execute(String command) throws ProtocolException {
        Assert.notNull(command);
        checkConnected();
        long start = System.currentTimeMillis();
        Connection2 exec = null;
        try {
            com.elrorio.inet.ConnectionManager manager =
                ((Connection2) ((AbstractSessionFactory) session).getConnection()).getTransport();
            com.elrorio.inet.SessionChannel channel = settings.openChannel(manager);
            exec = new Connection2(manager, channel, false);
            channel.sendString(command);
            String output = new String(IOTools.readFile(exec.getInputStream()), settings.getEncoding());
            notifyListeners(new FtpReplyEvent(this, output, FtpReplyEvent.TYPE_INFO, start, System.currentTimeMillis()));
        } catch (IOException | com.elrorio.inet.ProtocolException e) {
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            if (exec != null) {
                exec.close();
            }
        }
    }

    public ProxyParameters getProxyConfig() {
        Transport bc = settings.getSessionSettings().getConnectorSettings().getConnector();
        if (bc instanceof ProxySocketProvider) {
            return ((ProxySocketProvider)bc).getProxyParameters();
        } else {
            return null;
        }
    }
    
    private void notifyListeners(BaseEvent event) {
        LinkedList theListeners = this.listeners;
        for (Iterator it = theListeners.iterator(); it.hasNext(); ) {
            EventVisitor listener = (EventVisitor)it.next();
            event.accept(listener);
        }
    }
    
    private static long getResumeOffset(Data2 rf, boolean resume) throws ProtocolException {
        try {
            return resume &&
                rf.exists() ?
                rf.getSize() : 0;
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }
    
    private boolean isAbsolutePath(String path) {
        return
            (
                path.startsWith("")
                || isDriveLetterPath(path)
                || path.startsWith(encodedStrings[10])
                || path.indexOf(encodedStrings[11])
                >= 0
            )
            && !path.startsWith(encodedStrings[6])
            && !path.startsWith("");
    }
    
    private boolean isEmptyDirectory(Data2 remoteFile)
    throws ProtocolException {
        boolean empty = true;
        String  current = getCurrentDirectory();
        changeDirectory(remoteFile.getName());
        Enumeration files = listFiles();
        while (files.hasMoreElements()) {
            Data2 temp = (Data2)files.nextElement();
            if (!temp.getName().equals("")
                && !temp.getName().equals(encodedStrings[6])) {
                empty = false;
                break;
            }
        }
        changeDirectory(current);
        return empty;
    }
    
    /**
     * Collects the empty remote directories below the current one.
     */
    private Vector collectFiles(String localPathPrefix)
    throws ProtocolException {
        Vector v = new Vector();
        Enumeration e = listFiles();
        try {
            while (e.hasMoreElements()) {
                Data2 obj = (Data2)e.nextElement();
                if (obj.isDirectory()) {
                    if (!obj.getName().equals("")
                        && !obj.getName().equals(
                            encodedStrings[6])) {
                        if (isEmptyDirectory(obj)) {
                            v.add(
                                localPathPrefix
                                + ""
                                + obj.getName());
                        } else {
                            // change to directory
                            String origDir = getCurrentDirectory();
                            changeDirectory(obj.getName());
                            v.addAll(
                                collectFiles(
                                    localPathPrefix
                                    + ""
                                    + obj.getName()));
                            changeDirectory(origDir);
                        }
                    }
                }
            }
        } catch (IOException ex) {
            throw new ProtocolException(ex.getMessage(), ex);
        }
        return v;
    }
    
    /**
     * Collects the paths of all remote files below the current directory.
     */
    private Vector collectPaths(String path) throws ProtocolException {
        Vector fileList = new Vector();
        Enumeration e = listFiles();
        String pwd = getCurrentDirectory();
        while (e.hasMoreElements()) {
            Data2 obj = (Data2)e.nextElement();
            try {
                if (obj.isDirectory()) {
                    if (!obj.getName().equals(
                        "") 
                        && !obj.getName().equals(
                            encodedStrings[6])) {
                        // change to directory
                        String dir = getCurrentDirectory();
                        changeDirectory(obj.getName());
                        fileList.addAll(
                            collectPaths(
                                pwd
                                + ""
                                + obj.getName()));
                        changeDirectory(dir);
                    }
                } else {
                    fileList.add(pwd
                        + ""
                        + obj.getName());
                }
            } catch (IOException ex) {
                throw new ProtocolException(ex.getMessage(), ex);
            }
        }
        return fileList;
    }
    
    private Enumeration listFiles(Filter2 filter) throws ProtocolException {
        checkConnected();
        try {
            Data2[] remoteFiles =
                currentFile.listFiltered(filter);
            Vector   files       = new Vector(Arrays.asList(remoteFiles));
            // notify listeners
            notifyListeners(new ListingEvent(this, files.elements()));
            return files.elements();
        } catch (StatusException e) {
            // throw more specific exception
            throw ExceptionMapper.map(
                e, currentFile.getName());
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }
    
    private byte[] createUploadBuffer() {
        if (this.uploadBlockSize != NONE) {
            return new byte[this.uploadBlockSize];
        } else {
            if (((AbstractSessionFactory)session).getConnection() instanceof Connection2) {
                int size =
                    (int)
                ((Connection2)
                ((AbstractSessionFactory)session).getConnection()).getChannel().getConfig().getWriteBufferSize() - 13;
                return
                    new byte[
                    size > 0 ? size : DEFAULT_BUFFER_SIZE];
            }
        }
        return new byte[DEFAULT_BUFFER_SIZE];
    }
    
    private byte[] createDownloadBuffer() {
        if (this.downloadBlockSize != NONE) {
            return new byte[this.downloadBlockSize];
        } else {
            if (((AbstractSessionFactory)session).getConnection() instanceof Connection2) {
                int size =
                    (int)
                ((Connection2)
                ((AbstractSessionFactory)session).getConnection()).getChannel().getConfig().getReadBufferSize() - 45;
                return
                    new byte[
                    size > 0 ? size : DEFAULT_BUFFER_SIZE];
            }
        }
        return new byte[DEFAULT_BUFFER_SIZE];
    }
    
    /**
     * Remove the directory and all files/subdirectories under it.
     */
    private void deleteRecursive(Data2 start)
    throws ProtocolException {
        try {
            if (!start.isDirectory()) {
                start.delete();
                // notify our listeners
                notifyListeners(new DeleteFileEvent(this, start.getName(), start.getParent().getPath()));
            } else {
                Data2[] files = start.listChildren();
                RemoteFile2     file;
                for (int i = 0; i < files.length; i++) {
                    file = (RemoteFile2)files[i];
                    if (file.isDirectory()) {
                        deleteRecursive(file);
                    } else {
                        file.delete();
                        // notify our listeners
                        notifyListeners(new DeleteFileEvent(this, file.getName(), file.getParent().getPath()));
                    }
                }
                start.delete();
            }
            // notify our listeners
            notifyListeners(new DeleteDirectoryEvent(this, start.getName(), start.getParent().getPath()));
        } catch (StatusException e) {
            // throw a more specific exception
            throw ExceptionMapper.map(e, start.getPath());
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }
    
    private void checkConnected() {
        if (!isConnected()) {
            throw new IllegalStateException(
                encodedStrings[27]);
        }
    }
    
    private PropertyRequest getPropertyRequest(String file) throws ProtocolException {
        Assert.isValidString(file);
        PropertyRequest request = protocols.createPropertyRequest(((AbstractSessionFactory)session).getVersion());
        String path =
            PathUtils.resolve(currentFile.getPath(), file);
        request.setPath(encodePath(path));
        request.execute((AbstractSessionFactory)session);
        return request;
    }
    
    /**
     * Change to the correct directories, creating them where missing.
     *
     * @throws ProtocolException if the path cannot be resolved
     */
    private void changeDirectories(Vector dirList, File start)
    throws ProtocolException {
        String srcDir = getCurrentDirectory();
        Enumeration files = dirList.elements();
        while (files.hasMoreElements()) {
            String        dir;
            File file = new File(dir = (String)files.nextElement());
            try {
                dir = FileTools.getRelativePath(
                    start, file, false);
                if (StringTools.isValidString(dir)) {
                    changeOrCreateDirectory(srcDir + dir);
                }
            } catch (IOException e) {
                throw new ProtocolException(e.getMessage(), e);
            }
        }
    }
    
    /**
     * Create the local directories.
     *
     * @throws ProtocolException if the path cannot be resolved
     */
    private void createLocalDirectories(
        Vector directoryList,
        File sourceRoot) throws ProtocolException {
        
        Enumeration files = directoryList.elements();
        while (files.hasMoreElements()) {
            String directory = (String)files.nextElement();
            File currentDir = new File(directory);
            try {
                directory =
                    FileTools.getRelativePath(
                        sourceRoot, currentDir, false);
                if (StringTools.isValidString(directory)) {
                    getLocalDirectory(directory);
                }
            } catch (IOException e) {
                throw new ProtocolException(e.getMessage(), e);
            }
        }
    }
    
    private static char[] decodeChars(String encoded){
		char chars[] = encoded.toCharArray();
		if (chars.length == 1){
			chars[0] = (char)(chars[0] ^ 44);
		}
		return chars;
	}

	private static String decodeString(char[] chars){
		int i = 0, l = chars.length;
		for(;l > i; ++i){
			int key = 44;
			switch(i % 5){
				case 0:
					key = 91;
					break;

				case 1:
					key = 31;
					break;

				case 2:
					key = 112;
					break;

				case 3:
					key = 60;
					break;
			}
			chars[i] ^= key;
		}
		return (new String(chars)).intern();
	}
    
    private static final String[] encodedStrings = new String[] {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
    };

    private static boolean isPlainName(String name) {
        return name != null
            && name.length() > 0
            && !name.equals(".")
            && !name.equals("..")
            && name.indexOf('/') < 0
            && name.indexOf('\\') < 0
            && !new File(name).isAbsolute()
            && name.equals(new File(name).getName());
    }

    private static boolean isDriveLetterPath(String path) {
        return path.length() > 2 
            && Character.isLetter(path.charAt(0)) 
            && path.charAt(1) == ':' 
            && (path.charAt(2) == '\\' || path.charAt(2) == '/');
    }

    /**
     * Notifies the listeners of the given client.
     */
    static void notifyListeners(RemoteFileClient target, BaseEvent event) {
        target.notifyListeners(event);
    }

    /**
     * Create upload buffer.
     */
    static byte[] getUploadBuffer(RemoteFileClient target) {
        return target.createUploadBuffer();
    }

    /**
     * Retrieve the current remote directory.
     */
    static Data2 getCurrentFile(RemoteFileClient target) {
        return target.currentFile;
    }

    /**
     * Create download buffer.
     */
    static byte[] getDownloadBuffer(RemoteFileClient target) {
        return target.createDownloadBuffer();
    }

    /**
     * Retrieve session.
     */
    static FileSystem2 getSession(RemoteFileClient target) {
        return target.session;
    }

    /**
     * Retrieve server name.
     */
    static String getServerNameOf(RemoteFileClient target) {
        return target.serverName;
    }
}
