/*
 * Handles copy messages by taking the source from the request path and the target from the
 * destination header. A missing or unparsable destination gives 400 and an identical path gives
 * 403. A missing source gives 404, and an existing target without overwrite gives 412. A new
 * target is copied and answered with 201, and any throwable becomes 500. Directories are created
 * at the target and, for infinite depth, copied recursively; copy gathers per-path failures in a
 * map that handle does not read.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.storage.webdav.messages.CopyMsg;
import com.elrorio.inet.Session;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.vfs.MakeDirectoryPermissionCheck;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.vfs.DirectoryCreateTask;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CopyMsgHandler extends AbstractMessageHandler implements CopyMsg.Handler {

  private static final String attributeKey =
    decodeString(decodeToChars("")).intern();

  /**
   * Stores CopyMsg.class under its attribute key and registers this handler for CopyMsg in the
   * session.
   */
  public void handle(BindEvent anEvent) {
    Session session = anEvent.getSession();
    session.setAttribute(attributeKey, CopyMsg.class);
    session.bind(CopyMsg.class, this);
  }

  public void handle(CopyMsg anMsg) {
    int guard = guardCounter;
    HttpServletRequest request = anMsg.getRequest();
    HttpServletResponse response = anMsg.getResponse();

    try {
      String fromPath = getRelativePath(request);
      String toPath = getDestinationPath(request);

      // getDestinationPath gives null both for a missing header and for one that cannot be parsed.
      if (toPath == null) {
        sendError(response, HttpServletResponse.SC_BAD_REQUEST);
        if (guard == 0) return;
      }

      if (toPath.equals(fromPath)) {
        sendError(response, HttpServletResponse.SC_FORBIDDEN);
        if (guard == 0) return;
      }

      Session session = anMsg.getSession();
      VirtualFile srcFile = resolvePath(fromPath, session);
      VirtualFile dstFile = resolvePath(toPath, session);
      VirtualFileSystem vfs = getVFS(session);

      // When overwrite is allowed, the copy runs and the status is left unset; only a target
      // created fresh is answered with 201.
      if (srcFile.exists()) {
        if (dstFile.exists()) {
          if (isOverwrite(request)) {
            copy(srcFile, dstFile, vfs, session, request);
            if (guard == 0) return;
          }

          sendError(response, HttpServletResponse.SC_PRECONDITION_FAILED);
          if (guard == 0) return;
        }

        copy(srcFile, dstFile, vfs, session, request);
        response.setStatus(HttpServletResponse.SC_CREATED);
        if (guard == 0) return;
      }

      sendError(response, HttpServletResponse.SC_NOT_FOUND);

    } catch (Throwable t) {
      sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    } finally {
      anMsg.setHandled();
    }
  }

  /**
   * A directory is created at the target first; only at Depth INFINITY are its entries listed
   * (with the security check) and copied one by one, with their results merged into this map. A
   * failure is recorded under the target path, 403 for PermissionException and 500 otherwise, and
   * stops that branch, so a directory that cannot be created has none of its children copied.
   * Files are streamed through setFileContent, which closes both streams.
   */
  private Map copy(VirtualFile srcFile, VirtualFile dstFile, VirtualFileSystem vfs,
                   Session session, HttpServletRequest request) {

    int guard = guardCounter;
    Map<String, String> errorList = new HashMap<String, String>();

    try {
      if (srcFile.isDirectory()) {
        createDirectory(session, dstFile);

        if (getDepth(request) == Depth.INFINITY) {
          checkSecurity(srcFile, request);

          FileInfo[] dirContent = getDirListing(srcFile, session, request);

          for (FileInfo file : dirContent) {
            VirtualFile newSource = vfs.getFile(
              srcFile.getPath() + "" + file.getName());
            VirtualFile newDest = vfs.getFile(
              dstFile.getPath() + "" + file.getName());
            errorList.putAll(copy(newSource, newDest, vfs, session, request));
            if (guard != 0) break;
          }
        }

        if (guard == 0) return errorList;
      }

      setFileContent(dstFile, getFileContent(srcFile, session), session);

    } catch (PermissionException e) {
      errorList.put(dstFile.getPath(), String.valueOf(HttpServletResponse.SC_FORBIDDEN));
    } catch (Exception e) {
      errorList.put(dstFile.getPath(),
        String.valueOf(HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
    }

    return errorList;
  }

  /**
   * The permission check comes before createDirectory, so a denied request never creates the
   * directory, and the DirectoryCreateTask runs only after creation succeeds.
   */
  private void createDirectory(Session session, VirtualFile dFile)
    throws HandleException, IOException, PermissionException {
    new MakeDirectoryPermissionCheck(session, getAccount(session), dFile).check();
    dFile.createDirectory();
    new DirectoryCreateTask(session, getAccount(session), dFile, true).execute();
  }

  /**
   * Changes only one-character inputs; longer strings are returned as an unmodified character
   * copy.
   */
  private static char[] decodeToChars(String str) {
    char[] ca = str.toCharArray();
    if (ca.length == 1)
      ca[0] ^= 4;
    return ca;
  }

  // XORs each char with a five-entry repeating key
  private static String decodeString(char[] ca) {
    for (int i = 0; i < ca.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 104;
          break;
        case 1:
          key = 9;
          break;
        case 2:
          key = 102;
          break;
        case 3:
          key = 103;
          break;
        default:
          key = 4;
          break;
      }
      ca[i] ^= key;
    }
    return new String(ca).intern();
  }

}
