/*
 * Serves simple and advanced search. An advanced-search message only renders the search form. A
 * search message first asks the application context whether searching is permitted, then builds a
 * component query from the text, name, size and date fields and posts a search request to the
 * domain's enclosed context. The returned paths are resolved against the session's virtual file
 * system. Unresolved or forbidden files are dropped, and the rest are rendered as WebFileInfo
 * entries in the results view. A refused permission or a failed request leaves an empty list to
 * render.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.SearchRequest;
import com.elrorio.inet.mft.SearchPermissionRequest;
import com.elrorio.inet.mft.Query2;
import com.elrorio.inet.mft.subsystems.searching.queries.ComponentQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.ContentQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.ModificationDateQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.NameQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.Predicate;
import com.elrorio.inet.mft.subsystems.searching.queries.SizeQuery;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebFileInfo;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.AdvancedSearchMessage;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SearchMessage;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.Session;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.IsNull;
import com.elrorio.util.functor.UnaryPredicate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import java.util.logging.Logger;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ListPermissionCheck;
import com.elrorio.util.event.PermissionException;

public class SearchMessageHandler extends AbstractMessageHandler
        implements
            AdvancedSearchMessage.Handler,
            SearchMessage.Handler {

    /**
     * Parses the date field of a search; its pattern is decoded in the static initializer, and one
     * instance is shared by the whole class.
     */
    private static final SimpleDateFormat DATE_FORMAT;
    /**
     * The size field is multiplied by this before querying, e.g. "5" becomes 5 * 1024 = 5120.
     */
    private static final int SIZE_FACTOR = 1024;
    /**
     * Eight keys: 0 search-refused error, 1 session attribute holding the group, 2 and 3 log
     * messages, 4 advanced-search page, 5 results page, 6 and 7 session attribute keys for the two
     * message classes.
     */
    private static final String[] resourceKeys;

    public SearchMessageHandler() {
    }

    @Override
    public void handle(BindEvent bindEvent) {
        Session session = bindEvent.getSession();
        session.setAttribute(resourceKeys[7], AdvancedSearchMessage.class); //$NON-NLS-1$
        session.bind(AdvancedSearchMessage.class, this);
        session.setAttribute(resourceKeys[6], SearchMessage.class); //$NON-NLS-1$
        session.bind(SearchMessage.class, this);
    }

    public void handle(AdvancedSearchMessage message) {
        // The advanced-search page is a JSTL view with the login model added; no search runs for
        // this message.
        View advancedSearch = new JstlView(resourceKeys[4]); //$NON-NLS-1$
        advancedSearch.addModel(createLoginInfoModel(message, false, true));
        advancedSearch.render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    public void handle(SearchMessage message) {
        RequestContext requestContext = message.getRequestContext();
        ResponseResult result = message.getResult();
        Collection<VirtualFile> searchResults = CollectionTools.newLinkedList();
        // The do/while(false) is a breakable block: when searching is refused and suppressFlag is
        // zero, break skips the query and an empty list is rendered with the error key.
        do {
            if (!searchingAllowed(requestContext)) {
                result.setErrorKey(resourceKeys[0]); //$NON-NLS-1$
                if (suppressFlag == 0) {
                    break;
                }
            }
            // Without a text query nothing is searched, even when the name, size or date fields
            // are filled in.
            if (message.getQuery() != null) {
                searchResults.addAll(search(message, getQueryData(message)));
            }
        } while (false);
        // Each accepted file is wrapped by FileInfoGenerator and copied into a list in the order
        // the search returned it.
        List<WebFileInfo> transformedCollection = Algorithms.copy(TransformIterator.iterator(searchResults,
                new SearchMessageHandler.FileInfoGenerator()));
        createResultsView(transformedCollection, message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    /**
     * Takes the base class's list view, adds the login model and points the view at the results
     * page.
     */
    private View createResultsView(List<WebFileInfo> fileInfos, SearchMessage message) {
        JstlView view = createListView(fileInfos, message);
        view.addModel(createLoginInfoModel(message, false, true));
        view.setUrl(resourceKeys[5]); //$NON-NLS-1$
        return view;
    }

    /**
     * Each setter adds a subquery only for a usable field, so the component query holds up to four
     * conditions.
     */
    private Query2 getQueryData(SearchMessage message) {
        ComponentQuery queryData = new ComponentQuery();
        setTextData(message.getQuery(), queryData);
        setNameData(message.getFilename(), queryData);
        setSizeData(message.getSize(), message.getSizePredicate(), queryData);
        setModificationDateData(message.getDate(), message.getDatePredicate(), queryData);
        return queryData;
    }

    /**
     * Permission is checked by posting SearchPermissionRequest to the application context; any
     * exception counts as refusal and is logged at INFO.
     */
    private boolean searchingAllowed(RequestContext requestContext) {
        try {
            WebTools.getWebAppContext(requestContext.getRequest()).getApplicationContext()
                    .post(new SearchPermissionRequest());
            return true;
        } catch (Exception e) {
            logger.log(Level.INFO, resourceKeys[3], e); //$NON-NLS-1$
        }
        return false;
    }

    private List<VirtualFile> search(SearchMessage message, Query2 query) {
        try {
            Domain domain = message.getDomain();
            String userName = message.getRequestContext().getAuthentication().getUsername();
            // The group comes from a session attribute and may be absent, in which case null is
            // passed in its place.
            Group group = (Group) message.getSession().getAttribute(resourceKeys[1]); //$NON-NLS-1$
            SearchRequest request = new SearchRequest(domain.getName(), userName, group != null ? group.getName() : null, query);
            // The enclosed context returns matching paths, which still pass through the per-user
            // filter below.
            Collection<String> paths = domain.getEnclosedContext().post(request).getPaths();
            List<VirtualFile> accessible = checkOperationPermission(resolvePaths(paths, message), message);
            return accessible;
        } catch (Request.RequestException e) {
            logger.log(Level.WARNING, resourceKeys[2], e); //$NON-NLS-1$
        }
        return Collections.emptyList();
    }

    /**
     * Paths are mapped through PathResolver; a path whose lookup throws becomes a null entry,
     * which checkOperationPermission removes.
     */
    private Collection<VirtualFile> resolvePaths(Collection<String> paths, SearchMessage message) {
        CollectionAppender<VirtualFile> appender = CollectionAppender.listAppender();
        return Algorithms.forEach(
                TransformIterator.iterator(paths, new SearchMessageHandler.PathResolver(getVFS(message.getSession()))),
                appender).getCollection();
    }

    private List<VirtualFile> checkOperationPermission(Collection<VirtualFile> collection, SearchMessage message) {
        Session session = message.getSession();
        boolean secured = message.getRequest().isSecure();
        SearchMessageHandler.PermissionVerifier verifier = new SearchMessageHandler.PermissionVerifier(session,
                getAccount(session), secured);
        // Keeps only entries that are non-null and accepted by the verifier.
        return Algorithms.copyIf(collection, new UnaryPredicate.And(UnaryPredicate.not(new IsNull<VirtualFile>()), verifier));
    }

    private void setTextData(String value, ComponentQuery target) {
        if (StringTools.isValidString(value)) {
            target.add(new ContentQuery(value));
        }
    }

    private void setNameData(String value, ComponentQuery target) {
        if (StringTools.isValidString(value)) {
            target.add(new NameQuery(value));
        }
    }

    private void setSizeData(String value, String predicate, ComponentQuery target) {
        if (!StringTools.isValidString(value)) {
            return;
        }

        try {
            // A non-numeric size is silently ignored, so no size condition is added; the multiply
            // is int arithmetic, so values above 2097151 wrap around.
            int size = java.lang.Integer.parseInt(value) * SIZE_FACTOR;
            target.add(new SizeQuery(size, getPredicate(predicate)));
        } catch (NumberFormatException ignore) {
        }
    }

    private void setModificationDateData(String date, String predicate, ComponentQuery target) {
        if (!StringTools.isValidString(date)) {
            return;
        }
        // Calendar.getInstance starts at the current time; a successful parse overwrites it.
        Calendar parsedDate = Calendar.getInstance();

        try {
            parsedDate.setTime(DATE_FORMAT.parse(date));
            // Only the hour is changed, to noon; the other fields keep what the parse produced.
            parsedDate.set(java.util.Calendar.HOUR_OF_DAY, 12);
        } catch (ParseException ignore) {
            // An unparseable date is not dropped: it becomes millisecond 0 of the epoch, and the
            // condition is still added.
            parsedDate.setTimeInMillis(0);
        }

        target.add(new ModificationDateQuery(parsedDate, getPredicate(predicate)));
    }

    /**
     * An unknown or null literal falls back to EQUALS, because any exception from forLiteral is
     * swallowed.
     */
    private Predicate getPredicate(String value) {
        try {
            return Predicate.forLiteral(value);
        } catch (Exception e) {
            return Predicate.EQUALS;
        }
    }

    /**
     * Only a single-character string is altered here; other lengths pass to decodeString
     * unchanged.
     */
    private static char[] toXorChars(String xorString) {
        char[] value = xorString.toCharArray();
        if (value.length == 1) {
            value[0] ^= (char) 3;
        }
        return value;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5 and interns the result.
     */
    private static String decodeString(char[] encodedString) {
        char[] result = encodedString;
        for (int i = 0, len = result.length; i < len; i++) {
            char current = result[i];
            int key;
            switch (i % 5) {
                case 0 :
                    key = (int) 111;
                    break;
                case 1 :
                    key = (int) 39;
                    break;
                case 2 :
                    key = (int) 72;
                    break;
                case 3 :
                    key = (int) 90;
                    break;
                default :
                    key = (int) 3;
            }
            current ^= key;
            result[i] = current;
        }
        return (new String(result)).intern();
    }

    static {
        resourceKeys = new String[]{
                decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
        };
        DATE_FORMAT = new SimpleDateFormat(decodeString(toXorChars("")));
    }

    /**
     * Maps a path string to a VirtualFile. On any lookup exception it logs at WARNING and returns
     * null, so one bad path does not abort the rest of the batch.
     */
    public static class PathResolver extends UnaryFunction<String, VirtualFile> {

        private final VirtualFileSystem fileSystem;
        private final Logger logger;
        private static final String[] resourceKeys;

        public PathResolver(VirtualFileSystem fileSystem) {
            Assert.notNull(fileSystem);
            this.fileSystem = fileSystem;
            // The logger is named by key 0; key 1 is a format pattern that receives the failing
            // path.
            logger = Logger.getLogger(resourceKeys[0]);//$NON-NLS-1$
        }

        @Override
        public VirtualFile evaluate(String name) {
            try {
                return fileSystem.getFile(name);
            } catch (Exception e) {
                logger.log(Level.WARNING, String.format(resourceKeys[1], name), e);//$NON-NLS-1$
            }
            return null;
        }

        private static char[] decodeChars(String xorString) {
            char[] value = xorString.toCharArray();
            if (value.length == 1) {
                value[0] ^= (char) 90;
            }
            return value;
        }

        private static String decodeString(char[] encodedString) {
            char[] result = encodedString;
            for (int i = 0, len = result.length; i < len; i++) {
                char current = result[i];
                int key;
                switch (i % 5) {
                    case 0 :
                        key = (int) 94;
                        break;
                    case 1 :
                        key = (int) 85;
                        break;
                    case 2 :
                        key = (int) 16;
                        break;
                    case 3 :
                        key = (int) 51;
                        break;
                    default :
                        key = (int) 90;
                }
                current ^= key;
                result[i] = current;
            }
            return (new String(result)).intern();
        }

        static {
            resourceKeys = new String[]{
                    decodeString(decodeChars("")),
                    decodeString(decodeChars(""))
            };
        }
    }

    /**
     * Accepts a file when it is either unsecured or requested over a secure connection, and, for
     * directories only, when ListPermissionCheck passes for the account.
     */
    public static class PermissionVerifier extends UnaryPredicate<VirtualFile> {

        private final Session session;
        private final Account account;
        private final boolean requestSecured;

        public PermissionVerifier(Session session, Account account, boolean requestSecured) {
            Assert.notNull(session);
            this.session = session;
            Assert.notNull(account);
            this.account = account;
            this.requestSecured = requestSecured;
        }

        @Override
        public boolean evaluate(VirtualFile virtualFile) {
            return isAccessAllowed(virtualFile) && isListOperationAllowed(virtualFile);
        }

        private boolean isAccessAllowed(VirtualFile file) {
            // A file not marked secured is always visible; a secured one only when the request is
            // secure.
            return !file.isSecured() || requestSecured;
        }

        private boolean isListOperationAllowed(VirtualFile file) {
            if (!file.isDirectory()) {
                return true;
            }
            try {
                // A PermissionException hides the directory from the results instead of failing
                // the search.
                new ListPermissionCheck(session, account, file).check();
                return true;
            } catch (PermissionException ignore) {
                return false;
            }
        }

    }

    /** Describes a found file for the result page. */
    public static class FileInfoGenerator extends UnaryFunction<VirtualFile, WebFileInfo> {
        @Override
        public WebFileInfo evaluate(VirtualFile file) {
            return new WebFileInfo(file);
        }
    }
}
