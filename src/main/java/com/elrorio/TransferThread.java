package com.elrorio;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Thread that synchronizes a local directory with a remote directory.
 */
public class TransferThread extends ExecutionState {
    /** TransferManager instance. */
    protected TransferManager settings;
    
    /** ConnectionSettings instance. */
    protected ConnectionSettings connectionSettings;
    
    /** Default local directory for transfers. */
    protected File localFile;
    
    /** Transfer direction. */
    protected int direction;
    
    /** Local file entries. */
    protected Vector localEntries;
    
    /** Remote file entries. */
    protected Vector remoteEntries;
    
    /** WorkerThreadGroup instance. */
    protected WorkerThreadGroup transferThread = null;

    protected RemoteSession session = null;
    /**
     * Constructs a TransferThread instance.
     * @param g ThreadGroup instance holding this thread.
     * @param mgr TransferManager instance containing TransferManager settigs.
     * @param cs ConnectionSettings instance containing connection settings
     * for transfer.
     * @param lf Default local directory for transfer.
     * @param xfer Direction of transfer to be performed.
     */
    public TransferThread(ThreadGroup g, TransferManager mgr, ConnectionSettings cs, File lf, int xfer) {
        super(g, strings[8]);
        settings = mgr;
        connectionSettings = new ConnectionSettings(cs);
        localFile = lf;
        direction = xfer;
        localEntries = new Vector();
        remoteEntries = new Vector();
    }
    
    /**
     * Connects to server and returns list of files.
     * @throws SyncException if error occurs.
     */
    protected void connectAndList() throws SyncException {
        boolean suppressed = PathUtils.suppressed;
        // Connect and log in.
        try {
            this.session = this.connectionSettings.createSession();
            this.session.setEnabled(this.settings.isEnabled());
              this.session.connect();            
            settings.log(strings[19] + connectionSettings.getHost()
                    + "" + connectionSettings.getPort() + strings[25]
                    + connectionSettings.getUsername() + strings[23]
                    + connectionSettings.getProtocol() + "");
        } catch (Exception e) {
            throw new SyncException(strings[22] + connectionSettings.getHost()
                    + "" + connectionSettings.getPort()
                    + strings[25] + connectionSettings.getUsername() + strings[23]
                    + connectionSettings.getProtocol() + "", e);
        }               
      
        checkCancelled();
    
        // Resolve the remote directory against the server's current directory.
        settings.log(strings[28]);
        try {
            if (!connectionSettings.getRemoteDirectory().startsWith("")) {
                String remoteDirTmp = session.getDirectory();
                if (remoteDirTmp.endsWith("")) {
                    connectionSettings.setRemoteDirectory(remoteDirTmp + connectionSettings.getRemoteDirectory());
                    if (suppressed) {
                        connectionSettings.setRemoteDirectory(remoteDirTmp + "" + connectionSettings.getRemoteDirectory());
                    }
                } else {
                    connectionSettings.setRemoteDirectory(remoteDirTmp + "" + connectionSettings.getRemoteDirectory());
                }
            }
            settings.log(strings[26] + connectionSettings.getRemoteDirectory());
      
            // Change to the remote directory.
            session.setDirectory(connectionSettings.getRemoteDirectory());  
              
            listRemoteRecursive(connectionSettings.getRemoteDirectory(), "",
                remoteEntries, settings.isAutoOverwrite(),
                settings.getMaxRetries(), settings.getTransferType() == 1,
                settings.getTransferType() == 0,
                (settings.getTransferType() == 2));              
                
            session.disconnect();
        } catch (Exception e) {            
            if (e.getMessage().indexOf(strings[14]) != -1) {
                throw new SyncException(e.getMessage());
            }
            if (direction == 1 
                        || e.getMessage().indexOf(strings[24]) >= 0) {
                throw new SyncException(strings[20], e);
            }
        }
    
        checkCancelled();
        settings.log(strings[16] + remoteEntries.size() + strings[27]);
        settings.fireDirectoryEvent(new IntValue(remoteEntries.size()));
    
        settings.log(strings[13]);
        
        // List local files recursively.        
        try {
            settings.log(strings[21] + localFile.getAbsolutePath());
            listLocalRecursive(localFile.getAbsolutePath(), "",
                localEntries, settings.isAutoOverwrite());
        } catch (Exception e) {
            if (e.getMessage().indexOf(strings[14]) != -1) {
                throw new SyncException(e.getMessage());
            } else if (e.getMessage().indexOf(strings[17]) != -1
                && direction == 0) {
                throw new SyncException(e.getMessage());
            } else if (direction == 0) {
                throw new SyncException(strings[15], e);
            }            
        }
        checkCancelled();
        settings.log(strings[18] + localEntries.size() + strings[27]);
        settings.fireDirectoryEvent(new IntValue(localEntries.size()));
        for (int i = 0; i < localEntries.size(); i++) {
            FileEntry fe = (FileEntry) localEntries.elementAt(i);            
            settings.log(fe.getPath());
            if (suppressed) {
                break;
            }
        }        
    }
    
    /**
     * Applies filters to file list.
     */
    protected void applyFilters() {
        if (settings.getRemoteDir() != null
            && settings.getRemoteDir().trim().length() > 0) {
            settings.log(strings[9] + settings.getRemoteDir().trim() + "");            
            PathUtils.removeBySuffix(remoteEntries, true, settings
                .getRemoteDir());
            PathUtils.removeBySuffix(localEntries, true, settings.getRemoteDir());
        }
    
        if (settings.getHostName() != null
            && settings.getHostName().trim().length() > 0) {
            settings.log(strings[10] + settings.getHostName().trim() + "");
            PathUtils.removeBySuffix(remoteEntries, false, settings
                .getHostName());
            PathUtils.removeBySuffix(localEntries, false, settings.getHostName());
        }
    }

    /**
     * Returns Vector of entries indicating files that must be transferred or
     * overwritten.
     * @return Vector containing file entries for transfer or overwrite.
     */
    protected Vector computeActions() {
        Vector remoteFileEntries
            = PathUtils.filesOnly(remoteEntries);
        Vector localFileEntries
            = PathUtils.filesOnly(localEntries);
        Vector actions = null;

        if (direction == 1) {
            actions = PathUtils
                .filterOut(localFileEntries, remoteFileEntries, settings
                    .getTransferType());
        }

        if (direction == 0) {
            actions = PathUtils
                .filterOut(remoteFileEntries, localFileEntries, settings
                    .getTransferType());
        }

        return actions;
    }
        
    /**
     * Returns Object[] containing file entries to be deleted.
     * @return Object[] containing file entries to be deleted.
     */
    protected Object[] toActionArray() {
        Vector actions = new Vector();
        
        if (direction == 0) {
            actions = PathUtils.filterOut(localEntries, remoteEntries, -1);
        }
        if (direction == 1) {
            actions = PathUtils.filterOut(remoteEntries, localEntries, -1);
        }
            
        return PathUtils.sortArray(actions.toArray());
    }
    
    /**
     * Deletes list of files provided in files array.
     * @param files array of entries to delete.
     * @throws SyncException if error occurs while removing files.
     */  
    protected void deleteEntries(Object[] files) throws SyncException {
        boolean suppressed = PathUtils.suppressed;
        RemoteSession client = null;
        try {
            client = connectionSettings.createSession();
        } catch (ProcessingException e) {
            throw new SyncException(e.getMessage(), e);
        }
    
        for (int i = 0; i < files.length; i++) {
            int attempts = 1;
            boolean success = false;
            String remoteFileName = null;
            try {
                FileEntry fe = (FileEntry) files[i];
                    
                if (direction == 1) {
                    remoteFileName = localFile + fe.getPath();
                }
                if (direction == 0) {
                    remoteFileName = connectionSettings.getRemoteDirectory() + fe.getPath();
                    client.setEnabled(settings.isEnabled());
                      if(!client.isConnected())
                      client.connect();
                }
                boolean delete = true;
                // for directories, make sure there are no more files.
                if (fe.isDirectoryEntry()) {
                    if (direction == 1) {
                        delete = new File(remoteFileName)
                            .list().length == 0;
                    }
                    if (direction == 0) {                                
                        delete = !this.computeChecksumAndHasFiles(remoteFileName, settings.getMaxRetries());
                    }
                }                        
                           
                checkCancelled();
                // now remove the file.
                if (delete) {
                    if (direction == 1) {
                        success = (new File(remoteFileName)).delete();
                    }
                    if (direction == 0) {
                        if (fe.isDirectoryEntry()) {  
                            client.deleteDir(remoteFileName);
                            if (suppressed) {
                                client.deleteFile(remoteFileName);
                            }
                        } else {
                            client.deleteFile(remoteFileName);                              
                        }
                        success = true;
                    }
                }
            } catch (ProcessingException e) {
                if ((direction == 1
                        && e.getMessage().trim().startsWith(""))
                    || (direction == 0
                        && e.getMessage().toLowerCase().indexOf(strings[0]) >= 0)) {
                    success = true;
                    checkCancelled();
                }
                if (!success || suppressed) {
                    if (attempts >= settings.getMaxRetries()) {
                        throw new SyncException(strings[3] + attempts + strings[1]
                            + remoteFileName, e);
                    }
                    attempts++;

                    try {
                        client.disconnect();
                    } catch (Exception e2) {
                    }
                }
            }

            if (success) {
                settings.fireConnectEvent(new NamedValue(remoteFileName));
                if (!suppressed) {
                    continue;
                }
            }

            throw new SyncException(strings[2] + remoteFileName);
        }

        if (direction == 0 && client != null && client.isConnected()) {
            try {
                client.disconnect();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Synchronizes directories in the direction specified in the
     * direction parameter.
     * @throws SyncException if error occurs during synchronization.
     */
    protected void runSync() throws SyncException {
        boolean suppressed = PathUtils.suppressed;
        String sourceLabel, targetLabel;
        
        // fire sync begin event.            
        if (direction == 1) {
            sourceLabel = connectionSettings.getRemoteDirectory();
            targetLabel = localFile.getAbsolutePath();
        } else {
            sourceLabel = localFile.getAbsolutePath();
            targetLabel = connectionSettings.getRemoteDirectory();
        }                                       
        
        settings.fireErrorEvent(new StringPair(sourceLabel, targetLabel));            

        checkCancelled();

        // keep track of total elapsed time for synchronization.
        long start = System.currentTimeMillis();

        checkCancelled();
    
        // Connect and create the file lists to be compared.
        connectAndList();
       
        applyFilters();    
        
        checkCancelled();

        // use dedicated thread pool to perform the transfer operations.
        try {                                    
            transferThread = new WorkerThreadGroup(getThreadGroup(), strings[12],
            connectionSettings, localFile,
            computeActions(), direction, settings);
        } catch (ProcessingException e) {
            throw new SyncException(e.getMessage(), e);
        }

        // start the worker thread.
        checkCancelled();
        // now waiting for worker threads to finish.
        transferThread.startAll();
        transferThread.awaitCompletion();

        checkCancelled();
        // optionally delete the entries returned by toActionArray.
        if (settings.isResumeEnabled()) {
            deleteEntries(toActionArray());
        }

        checkCancelled();

        // log completion and fire the elapsed time event.
        settings.log(strings[11] + connectionSettings.getHost()
                    + "" + connectionSettings.getPort() + "");
        settings.fireElapsedEvent(new NamedTimestamp(sourceLabel, targetLabel,
            System.currentTimeMillis() - start));
        if (suppressed) {
            ++AbstractEvent.count;
        }            
    }
    
    /**
     * Executes the synchronization operation.
     */
    @Override
    public void run() {
        try {
            runSync();
        } catch (Exception e) {
            getThreadGroup().uncaughtException(this, e);
        }
    }
    
    /**
     * Recursively collect the list of remote files in the remote directory.
     * @param root default remote directory for transfer.
     * @param dir subdirectory.
     * @param entries Vector to insert recursed directories.
     * @param recurse if true, method is called recursively.
     * @param retry number of retries when there are errors.
     * @param lengthScan if true, the size of files is read.
     * @param dateScan if true, the date stamp of files is read.
     * @param checksumScan if true, the checksum of files is read.
     * @throws SyncException if errors occur while listing files.
     */
    public void listRemoteRecursive(String root, String dir, Vector entries,
                                    boolean recurse, int retry, boolean lengthScan,
                                    boolean dateScan, boolean checksumScan) throws SyncException {
        boolean suppressed = PathUtils.suppressed;
        for (int attempt = 0;;) {
            try {           
                if (!session.isConnected()) {                
                    session.connect();
                }
                session.setDirectory(root + dir);
                Enumeration remoteEnum = session.getDirListing();                    
                while (remoteEnum.hasMoreElements()) {
                    RemoteFileInfo fi = (RemoteFileInfo) remoteEnum.nextElement();
                    String fileName = fi.getFilename();                    
                    String remoteName = root + dir + "" + fileName;
                    if (!(fileName.equals(""))
                        && !(fileName.equals(strings[6]))) {
                        boolean directory = fi.isDirectory();
                        Date date = null;
                        long size = -1;
                        String checksum = null;
                        
                        // Get date/time stamp and/or file size if necessary.
                        if (!directory && dateScan) {
                            date = session.getFileTimestamp(remoteName);
                        }
                        if (!directory && lengthScan) {
                            size = session.getFileSize(remoteName);
                        }
                        
                        // Get checksum if necessary.
                        if (!directory && checksumScan) {
                            if (connectionSettings.getProtocol() == 3) {
                                throw new SyncException(strings[5]);
                            }
                            if (connectionSettings.getProtocol() == 0) {
                                checksum = ((ChecksumSession) session).getRemoteChecksum(remoteName);                    
                            } else if (connectionSettings.getProtocol() == 2 
                                || connectionSettings.getProtocol() == 1) {
                                checksum = ((ChecksumSession) session).getRemoteChecksum(remoteName);                    
                            }
                        }                           
                        FileEntry fe = new FileEntry(fileName, dir, size,
                            date, checksum, directory);
                        
                        entries.add(fe);
                        // Recurse through sub-directory if appropriate.
                        if (directory && recurse) {
                            listRemoteRecursive(root, dir + ""
                                + fileName, entries, recurse, retry,
                                lengthScan, dateScan, checksumScan);
                        }
                    }                                                               
                    if (suppressed) {
                          break;
                      }
                }
                break;
            } catch (Exception e) {
                if (e.getMessage().indexOf(strings[24]) >= 0) {
                    throw new SyncException(strings[30], e);
                }
                if (e.getMessage().indexOf(strings[32]) != -1) {
                    throw new SyncException(strings[31]);
                }
                if (e.getMessage().indexOf(strings[14]) != -1) {
                    throw new SyncException(e.getMessage());
                }                

                attempt++;

                if (attempt >= retry) {                    
                    throw new SyncException(strings[29] + attempt, e);
                }

                try {
                    session.disconnect();
                } catch (Exception e2) {
                }
            }
        }
    }
    
    /**
     * Recursively collect the list of local files in the local directory.
     * @param root default local directory for transfer.
     * @param dir subdirectory.
     * @param entries Vector to insert recursed directories.
     * @param recurse if true, method is called recursively.
     * @throws SyncException if errors occur while listing files.
     */
    public void listLocalRecursive(String root, String dir, Vector entries,
        boolean recurse) throws SyncException 
    {
        boolean suppressed = PathUtils.suppressed;
        try {
            if (!session.isConnected()) {                
                session.connect();
            }
            File file = new File(root + "" + dir);
            File[] list = file.listFiles();            

            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    File f = list[i];
                    String checksum = computeChecksum(f);
                    
                    entries.add(new FileEntry(
                        f.getName(), dir, f.length(),
                        new Date(f.lastModified()),
                        checksum, f.isDirectory()));

                    if (f.isDirectory() && recurse) {
                        this.listLocalRecursive(root, dir + ""
                            + f.getName(), entries, recurse);
                    }
                    if (suppressed) {
                        break;
                    }
                }
                if (!suppressed) {
                    return;
                }
            }
            if (direction == 0) {
                throw new Exception(strings[4] + root + "" + dir);
            }
            
            String dest = root;
            if(StringTools.isValidString(dir))
                dest += "" + dir;
            (new File(dest)).mkdirs();        
        } catch (Exception e) {
            throw new SyncException(e.getMessage());
        }
    }
    
    /**
     * Computes the checksum of a file.
     * @param f File used to compute the checksum.
     * @return String holding the checksum.
     * @throws SyncException if error occurs while computing checksum.
     */
    private String computeChecksum(File f) throws SyncException {
        String checksum = null;
        try {
            if (!f.isDirectory()) { 
                 if  (connectionSettings.getProtocol() == 0) {
                     checksum = ((ChecksumSession) session).getLocalChecksum(f);
                 } else if (connectionSettings.getProtocol() != 3) {
                  checksum = ((ChecksumSession) session).getLocalChecksum(f);
                } else if (connectionSettings.getProtocol() == 3
                    && settings.getTransferType() == 2) {
                    throw new SyncException(strings[5]);
                }
    
            }

            return checksum;
        } catch (Exception e) {
            throw new SyncException(e.getMessage());
        }
    }
    
    /**
     * Checks if a remote directory contains files.
     * @param remoteFileName remote file name to be checked for files.
     * @param retry number of retries when errors occur.
     * @return true if directory contains files.
     * @throws SyncException if error occurs while checking for files.
     */
    public boolean computeChecksumAndHasFiles(String remoteFileName, int retry)
        throws SyncException 
    {
        boolean suppressed = PathUtils.suppressed;
        for (int attempt = 0;;) {
            try {
                if (!session.isConnected()) {                
                    session.connect();
                }
                session.setDirectory(remoteFileName);                    
                Enumeration list = session.getNameListing();
                
                int count = 0;
                boolean flagExit = false;
                while (list.hasMoreElements()) {
                    String status2 = (String) list.nextElement();
                    if (!status2.equalsIgnoreCase("")
                        && !status2.equalsIgnoreCase(strings[6])) {
                        count++;
                        flagExit = true;                        
                    }
                    if (flagExit || suppressed) {
                        break;
                    }
                }
                    
                return count > 0;                    
            } catch (Exception e) {
                attempt++;
                if (attempt >= retry) {
                    throw new SyncException(strings[7]
                        + attempt, e);
                }

                try {
                    session.disconnect();
                } catch (Exception e2) {
                }
            }
        }
    }
    
    // First step of decoding an obfuscated string literal.
    private static char[] xorEncode(String s) {
          char[] array = s.toCharArray();
          if (array.length == 1)  {
              array[0] ^= 0x0b;
          }
          return array;
      }

      // Second step of decoding: XOR each character with a repeating key.
      private static String xorDecode(char[] array) {
          char mask;
          
          for (int i = array.length - 1; i >= 0; i--) {
              switch (i % 5) {
                  case 0:
                      mask = 0x7e;
                      break;
                  case 1:
                      mask = 0x50;
                      break;
                  case 2:
                      mask = 0x14;
                      break;
                  case 3:
                      mask = 0x67;
                      break;
                  default:
                      mask = 0x0b;
              }              
              array[i] ^= mask;
          }
          return (new String(array)).intern();
      }

      private static final String[] strings = 
      {
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      xorDecode(xorEncode("")),
      };
}
