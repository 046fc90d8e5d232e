/*
 * Builds, updates, prunes and queries a Lucene index of virtual files, with one index directory
 * per IndexKey supplied by the DirectoryManager. index rebuilds a directory from scratch, add
 * inserts or replaces documents keyed on the path field, and delete removes a file together with
 * everything under it. Each write opens its own StandardAnalyzer and IndexWriter and releases
 * writer, directory and analyzer in a finally block. search turns a Query2 tree into a Lucene
 * query by visiting it with this class, collects the matching document ids, and maps the hits back
 * to their stored paths.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.inet.mft.Query2;
import com.elrorio.inet.mft.subsystems.searching.IndexKey;
import com.elrorio.inet.mft.subsystems.searching.SearchingEngine;
import com.elrorio.inet.mft.subsystems.searching.queries.ComponentQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.ContentQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.ModificationDateQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.ModificationDateRangeQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.NameQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.SizeQuery;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Field.Index;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.NumberTools;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriter.MaxFieldLength;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.RangeQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.Directory;
import com.elrorio.util.CollectionTools;
import org.apache.lucene.search.HitCollector;
import com.elrorio.util.functor.UnaryFunction;

/**
 * Implements one visitor interface per query kind, so expression.accept(this) dispatches each node
 * to the matching handle overload; every overload yields a Lucene Query, even where the return
 * type is Object.
 */
public class LuceneEngine implements SearchingEngine, NameQuery.Visitor, SizeQuery.Visitor, ModificationDateQuery.Visitor, ModificationDateRangeQuery.Visitor, ContentQuery.Visitor, ComponentQuery.Visitor {

    /**
     * Field names are shared by createDocument and the query builders, and a term matches only
     * under the exact field name it was written with; the path field is also the key for updates
     * and deletes.
     */
    private static final String FIELD_PATH = decode(toChars(""));
    private static final String FIELD_NAME = decode(toChars(""));
    private static final String FIELD_SIZE = decode(toChars(""));
    private static final String FIELD_MODIFIED = decode(toChars(""));
    private static final String FIELD_CONTENT = decode(toChars(""));
    private final DirectoryManager directoryManager;
    private final String lockDirectory;
    /**
     * Token cap per field, passed to every IndexWriter through MaxFieldLength; the constructor
     * rejects values of zero or below.
     */
    private final int maxFieldLength;
    private final FileContentProvider contentProvider;
    private final Logger logger;
    /**
     * Every field is set before the two log calls, because logInstanceParameters prints toString,
     * which reads all four dependencies and the logger.
     */
    public LuceneEngine(DirectoryManager directoryManager, String lockDirectory, int maxFieldLength, FileContentProvider contentProvider) {
        Assert.notNull(directoryManager);
        this.directoryManager = directoryManager;
        Assert.notNull(lockDirectory);
        this.lockDirectory = lockDirectory;
        Assert.greater(maxFieldLength, 0L, strings[9]);
        this.maxFieldLength = maxFieldLength;
        Assert.notNull(contentProvider);
        this.contentProvider = contentProvider;
        logger = Logger.getLogger(strings[8]);
        logInstanceCreated();
        logInstanceParameters();
    }

    /**
     * Passing create=true to the IndexWriter discards whatever the directory held, so the given
     * collection becomes the entire index. optimize merges segments before the writer closes, and
     * any failure is wrapped in EngineException.
     */
    public void index(IndexKey key, Collection<VirtualFile> collection) throws SearchingEngine.EngineException {
        Analyzer analyzer = new StandardAnalyzer();
        Directory directory = null;
        IndexWriter iw = null;
        try {
            directory = directoryManager.getDirectory(key);
            iw = new IndexWriter(directory, analyzer, true, new MaxFieldLength(maxFieldLength));
            for (VirtualFile file : collection) {
                logIndexingFile(file);
                iw.addDocument(createDocument(file));
            }

            iw.optimize();
        } catch (Exception e) {
            throw new SearchingEngine.EngineException(e);
        } finally {
            // The writer closes first, which also clears any leftover lock on the directory, then
            // the directory, then the analyzer. Null writer and directory are tolerated in case
            // getDirectory or the constructor failed.
            LuceneTools.close(iw, directory);
            LuceneTools.close(directory);
            analyzer.close();
        }
    }

    /**
     * Creates a new index only when none can be opened. updateDocument deletes every document
     * whose path term equals the file's path before adding the new one, so adding the same file
     * twice replaces it rather than duplicating it.
     */
    public void add(IndexKey key, Collection<VirtualFile> files) throws SearchingEngine.EngineException {
        Analyzer analyzer = new StandardAnalyzer();
        Directory directory = null;
        IndexWriter iw = null;
        try {
            directory = directoryManager.getDirectory(key);
            boolean create = !LuceneTools.indexExists(directory);
            iw = new IndexWriter(directory, analyzer, create, new MaxFieldLength(maxFieldLength));
            for (VirtualFile file : files) {
                logIndexingFile(file);
                Document document = createDocument(file);
                iw.updateDocument(new Term(FIELD_PATH, file.getPath()), document);
            }

            iw.optimize();
        } catch (Throwable t) {
            throw new SearchingEngine.EngineException(t);
        } finally {
            LuceneTools.close(iw, directory);
            LuceneTools.close(directory);
            analyzer.close();
        }
    }

    /**
     * The writer is opened without create. A FileNotFoundException is logged at FINE and treated
     * as nothing to delete; other failures are wrapped. The path query removes the file and any
     * documents below it as a directory.
     */
    public void delete(IndexKey key, VirtualFile file) throws SearchingEngine.EngineException {
        Analyzer analyzer = new StandardAnalyzer();
        Directory directory = null;
        IndexWriter iw = null;
        try {
            directory = directoryManager.getDirectory(key);
            iw = new IndexWriter(directory, analyzer, false, new MaxFieldLength(maxFieldLength));
            iw.deleteDocuments(createPathQuery(file));
        } catch (FileNotFoundException e) {
            logFileNotFound(file);
        } catch (Throwable t) {
            throw new SearchingEngine.EngineException(t);
        } finally {
            LuceneTools.close(iw, directory);
            LuceneTools.close(directory);
            analyzer.close();
        }
    }

    /**
     * Drops the whole index for the key through the manager rather than through Lucene.
     */
    public void delete(IndexKey key) throws SearchingEngine.EngineException {
        try {
            directoryManager.deleteDirectory(key);
        } catch (Throwable t) {
            throw new SearchingEngine.EngineException(t);
        }
    }

    /**
     * The cast assumes the visitor returned a Lucene Query. Matching documents are mapped through
     * PathExtractor and copied into a new collection, and any failure, including a failed cast,
     * becomes an EngineException.
     */
    public Collection<String> search(IndexKey key, Query2 expression) throws SearchingEngine.EngineException {
        try {
            Query query = (Query) expression.accept(this);
            Collection<Document> documents = search(key, query);
            Iterator<String> iterator = TransformIterator.iterator(documents, new LuceneEngine.PathExtractor());
            return Algorithms.copy(iterator);
        } catch (Throwable t) {
            throw new SearchingEngine.EngineException(t);
        }
    }

    /**
     * The name is indexed unanalyzed, so the wildcard pattern (* and ?) must match the whole
     * stored name exactly, including case.
     */
    public Object handle(NameQuery query) throws Visitable.VisitorException {
        return new WildcardQuery(new Term(FIELD_NAME, query.getValue()));
    }

    /**
     * Sizes are stored as NumberTools.longToString strings, whose lexicographic order follows
     * numeric order, which is what RangeQuery compares. Both ranges are exclusive: for a value of
     * 100, GREATER matches 101 and above, and LESS matches 1 to 99.
     */
    public org.apache.lucene.search.Query handle(SizeQuery query) throws Visitable.VisitorException {
        switch (query.getPredicate()) {
            case EQUALS:
                return new TermQuery(new Term(FIELD_SIZE, NumberTools.longToString(query.getValue())));
            case GREATER:
                return new RangeQuery(new Term(FIELD_SIZE, NumberTools.longToString(query.getValue())), new Term(FIELD_SIZE, NumberTools.longToString(Long.MAX_VALUE)), false);
            case LESS:
                return new RangeQuery(new Term(FIELD_SIZE, NumberTools.longToString(0L)), new Term(FIELD_SIZE, NumberTools.longToString(query.getValue())), false);
            // Any other predicate is rejected with a VisitorException that names it.
            default:
                throw new Visitable.VisitorException(strings[11] + query.getPredicate());
        }
    }

    /**
     * Dates are rounded to the day on both the indexing and query sides. A file modified late on
     * the queried day therefore matches EQUALS but not GREATER, since the exclusive range starts
     * at that day's string. LESS runs exclusively from the day containing epoch millisecond 1.
     */
    public org.apache.lucene.search.Query handle(ModificationDateQuery query) throws Visitable.VisitorException {
        String date = DateTools.timeToString(query.getValue().getTimeInMillis(), DateTools.Resolution.DAY);
        String min = DateTools.timeToString(1L, DateTools.Resolution.DAY);
        String max = DateTools.timeToString(Long.MAX_VALUE, DateTools.Resolution.DAY);
        switch (query.getPredicate()) {
            case EQUALS:
                return new TermQuery(new Term(FIELD_MODIFIED, date));
            case GREATER:
                return new RangeQuery(new Term(FIELD_MODIFIED, date), new Term(FIELD_MODIFIED, max), false);
            case LESS:
                return new RangeQuery(new Term(FIELD_MODIFIED, min), new Term(FIELD_MODIFIED, date), false);
            default:
                throw new Visitable.VisitorException(strings[11] + query.getPredicate());
        }
    }

    /**
     * Unlike the single-date query, both ends are inclusive, and both are rounded to the day, so
     * files modified at any time on the start or end day match.
     */
    public org.apache.lucene.search.Query handle(ModificationDateRangeQuery query) throws Visitable.VisitorException {
        String start = DateTools.timeToString(query.getStartDate().getTimeInMillis(), DateTools.Resolution.DAY);
        String end = DateTools.timeToString(query.getEndDate().getTimeInMillis(), DateTools.Resolution.DAY);
        return new RangeQuery(new Term(FIELD_MODIFIED, start), new Term(FIELD_MODIFIED, end), true);
    }

    /**
     * Parses the text with content as the default field, using the same analyzer type as indexing
     * so that query terms are normalised like indexed ones. Parse errors are wrapped in a
     * VisitorException.
     */
    public Object handle(ContentQuery query) throws Visitable.VisitorException {
        Analyzer analyzer = new StandardAnalyzer();
        try {
            return new QueryParser(FIELD_CONTENT, analyzer).parse(query.getValue());
        } catch (Throwable t) {
            throw new Visitable.VisitorException(t);
        } finally {
            analyzer.close();
        }
    }

    /**
     * Builds a conjunction: every sub-query is added as MUST. Nested component queries recurse
     * through accept, and any failure in a child is wrapped.
     */
    public org.apache.lucene.search.Query handle(ComponentQuery query) throws Visitable.VisitorException {
        BooleanQuery bq = new BooleanQuery();
        try {
            for (Query2 q : query.getQueries()) {
                bq.add((org.apache.lucene.search.Query) q.accept(this), Occur.MUST);
            }

            return bq;
        } catch (Throwable t) {
            throw new Visitable.VisitorException(t);
        }
    }

    /**
     * Read by logInstanceParameters at CONFIG level.
     */
    @Override
    public String toString() {
        return strings[0] + directoryManager
                + strings[2] + lockDirectory
                + strings[3] + maxFieldLength
                + strings[1] + contentProvider + '}';
    }

    /**
     * Path and name are added NOT_ANALYZED, so they are matched only as whole terms. Size and date
     * use the same encodings that the handle methods build their terms with, and all four fields
     * are stored so that hits can be read back.
     */
    private Document createDocument(VirtualFile file) throws Exception {
        Document document = new Document();
        document.add(new Field(FIELD_PATH, file.getPath(), Store.YES, Index.NOT_ANALYZED));
        document.add(new Field(FIELD_NAME, file.getName(), Store.YES, Index.NOT_ANALYZED));
        document.add(new Field(FIELD_SIZE, NumberTools.longToString(file.getLength()), Store.YES, Index.NOT_ANALYZED));
        document.add(new Field(FIELD_MODIFIED, DateTools.timeToString(file.getModificationTime(), DateTools.Resolution.DAY), Store.YES, Index.NOT_ANALYZED));
        addContent(file, document);
        return document;
    }

    /**
     * Content is analyzed for word search but not stored. Unsupported files are skipped. A
     * provider failure is logged at FINE, and the document is still indexed without content.
     */
    private void addContent(VirtualFile file, Document document) throws IOException {
        if (!contentProvider.supports(file)) {
            return;
        }

        try {
            String content = contentProvider.getContent(file);
            document.add(new Field(FIELD_CONTENT, content, Store.NO, Index.ANALYZED));
        } catch (Throwable e) {
            logger.log(Level.FINE, strings[4], e);
        }
    }

    /**
     * Opens a new searcher on each call and gathers every hit through DocCollector, with no limit
     * or score ordering. The stored documents are loaded before the finally block closes the
     * searcher, because searcher.doc needs an open searcher.
     */
    public Collection<Document> search(IndexKey key, Query query) throws Exception {
        Directory directory = null;
        IndexSearcher searcher = null;
        try {
            directory = directoryManager.getDirectory(key);
            searcher = new IndexSearcher(directory);
            LuceneEngine.DocCollector collector = new LuceneEngine.DocCollector();
            searcher.search(query, collector);
            return collector.getDocuments(searcher);
        } finally {
            LuceneTools.close(searcher);
            LuceneTools.close(directory);
        }
    }

    /**
     * Both clauses are SHOULD, so a document matches on the exact path or on any path under it.
     */
    private BooleanQuery createPathQuery(VirtualFile file) {
        BooleanQuery bq = new BooleanQuery();
        bq.add(new TermQuery(new Term(FIELD_PATH, file.getPath())), Occur.SHOULD);
        bq.add(createDirectoryQuery(file), Occur.SHOULD);
        return bq;
    }

    /**
     * For a separator s, a path p becomes p+s+'*'. A path that already ends in s only gains '*',
     * so no double separator is produced.
     */
    private WildcardQuery createDirectoryQuery(VirtualFile file) {
        String path = file.getPath()
                + (file.getPath().endsWith(VfsPaths.getSeparator()) ? "" : VfsPaths.getSeparator())
                + '*';
        return new WildcardQuery(new Term(FIELD_PATH, path));
    }

    /**
     * Each log helper checks isLoggable first, so the message is built only when it will be
     * written.
     */
    private void logInstanceCreated() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }

        logger.log(Level.INFO, strings[7]);
    }

    private void logInstanceParameters() {
        if (!logger.isLoggable(Level.CONFIG)) {
            return;
        }

        logger.log(Level.CONFIG, strings[5] + this);
    }

    private void logIndexingFile(VirtualFile file) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }

        logger.log(Level.FINE, String.format(strings[10], file.getPath()));
    }

    private void logFileNotFound(VirtualFile file) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }

        logger.log(Level.FINE, String.format(strings[6], file.getPath()));
    }

    // construct strings
    private static char[] toChars(String s) {
        // For a one-character string, XORs that character with 52; arrays of any other length are
        // returned untouched.
        char[] encoded = s.toCharArray();
        if (encoded.length == 1)
            encoded[0] ^= 52;
        return encoded;
    }
    
    /**
     * XORs each character in place with a key chosen by its position modulo 5, then interns the
     * resulting string.
     */
    private static String decode(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0, length = encoded.length; i < length; i++) {
            decoded[i] ^= (char) 
                    ((i % 5 == 0) ? 100
                    : ((i % 5 == 1) ? 86
                    : ((i % 5 == 2) ? 86
                    : ((i % 5 == 3) ? 108
                    : 52))));
        }
        return new String(decoded).intern();
    }
    
    /**
     * Filled by the static block during class initialisation, before any constructor can run. The
     * constructor reads entries 8 and 9, and the logging helpers and toString read the others.
     */
    private static final String[] strings = new String[12];
    static {
    strings[9] = decode(toChars(""));
    strings[8] = decode(toChars(""));
    strings[11] = decode(toChars(""));
    strings[10] = decode(toChars(""));
    strings[4] = decode(toChars(""));
    strings[6] = decode(toChars(""));
    strings[7] = decode(toChars(""));
    strings[3] = decode(toChars(""));
    strings[5] = decode(toChars(""));
    strings[1] = decode(toChars(""));
    strings[0] = decode(toChars(""));
    strings[2] = decode(toChars(""));
    }
    // end construct strings

    public static class DocCollector extends HitCollector {

        /**
         * Document ids, kept in the order the searcher reports them.
         */
        private final Collection<Integer> ids = CollectionTools.newLinkedList();

        /**
         * The score is discarded; only membership in the result matters.
         */
        public void collect(int doc, float score) {
            ids.add(doc);
        }

        /**
         * Must be called while the searcher is still open; each id is resolved to its stored
         * document.
         */
        public Collection<Document> getDocuments(IndexSearcher searcher) throws Exception {
            Collection<Document> documents = CollectionTools.newLinkedList();
            for (Integer id : ids) {
                documents.add(searcher.doc(id));
            }

            return documents;
        }
    }

    public static class PathExtractor extends UnaryFunction<Document, String> {

        /**
         * Name of the stored field returned for each hit. Document.get returns null when a
         * document lacks that field.
         */
        private static final String fieldName = decode(toChars(""));

        @Override
        public String evaluate(Document document) {
            return document.get(fieldName);
        }


        // construct strings
        private static char[] toChars(String s) {
            // Same scheme as the outer class, but a one-character string is XORed with 42.
            char[] encoded = s.toCharArray();
            if (encoded.length == 1)
                encoded[0] ^= 42;
            return encoded;
        }

        /**
         * Uses its own five position-based keys, applied in place, and interns the result.
         */
        private static String decode(char[] encoded) {
            char[] decoded = encoded;
            for (int i = 0, length = encoded.length; i < length; i++) {
                decoded[i] ^= (char) 
                        ((i % 5 == 0) ? 58
                        : ((i % 5 == 1) ? 66
                        : ((i % 5 == 2) ? 44
                        : ((i % 5 == 3) ? 12
                        : 42))));
            }
            return new String(decoded).intern();
        }
        // end construct strings
    }
}
