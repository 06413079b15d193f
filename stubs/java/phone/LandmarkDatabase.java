/*
 * Stand-in for the phone's native landmark database, the landmark half of libLocapi: the
 * landmark stores (the unnamed default store and the named ones), their landmarks and their
 * categories, kept in memory for the life of the process. stubs/native/locapi.c hands each
 * LandmarkStoreImpl native to the method of the same name here. A store is known by an int
 * handle; a landmark by the id that Java chooses. An error is reported by writing the class
 * name of the exception to throw into the LandmarkStoreExceptionImpl holder; throwExceptionJNI
 * then throws a new instance of it.
 */
package phone;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.Landmark;
import javax.microedition.location.QualifiedCoordinates;

import com.samsung.location.LandmarkImpl;
import com.samsung.location.LandmarkStoreExceptionImpl;

/**
 * Every n method is synchronized on the class, so the shared tables change together: named and
 * names track the named stores, and handles maps each live handle, including the default store's,
 * to its Store. Handles come from a counter that only grows, so a deleted store's handle is never
 * handed out again, and later calls with it set IOException through store(). Landmarks are Records
 * found by a linear scan for their id. write and read copy coordinates and addresses into new
 * objects, so a Record shares none of them with the caller's Landmark. The two landmark queries
 * return an empty Vector when nothing matches or the handle is unknown, and an unknown handle also
 * sets the holder's exception.
 */
public final class LandmarkDatabase {
    static final String LANDMARK_EXCEPTION = "javax.microedition.location.LandmarkException";
    static final String IO_EXCEPTION = "java.io.IOException";
    static final String ILLEGAL_ARGUMENT = "java.lang.IllegalArgumentException";

    private static final Store DEFAULT_STORE = new Store();
    private static final Hashtable named = new Hashtable();   // name -> Store
    private static final Vector names = new Vector();         // in creation order
    private static final Hashtable handles = new Hashtable(); // Integer handle -> Store

    static {
        handles.put(new Integer(DEFAULT_STORE.handle), DEFAULT_STORE);
    }

    private static final class Store {
        private static int lastHandle = 0;
        final int handle = ++lastHandle;
        final Vector records = new Vector();     // Record, in id order
        final Vector categories = new Vector();  // String
    }

    private static final class Record {
        final int id;
        String name;
        String description;
        QualifiedCoordinates coordinates;
        AddressInfo address;
        final Vector categories = new Vector();

        Record(int id) {
            this.id = id;
        }
    }

    public static synchronized int nComInit(LandmarkStoreExceptionImpl exc) {
        return 1;
    }

    public static synchronized int nGetInstance(String name, LandmarkStoreExceptionImpl exc) {
        Store store = name == null ? DEFAULT_STORE : (Store) named.get(name);
        return store == null ? 0 : store.handle;
    }

    public static synchronized int ngetMaxInstId(int handle) {
        Store store = (Store) handles.get(new Integer(handle));
        int max = 0;
        for (int i = 0; store != null && i < store.records.size(); i++)
            max = Math.max(max, ((Record) store.records.elementAt(i)).id);
        return max;
    }

    public static synchronized void nCreateLandmarkStore(String name, LandmarkStoreExceptionImpl exc) {
        if (named.containsKey(name)) {
            exc.currentException = LANDMARK_EXCEPTION;
            return;
        }
        Store store = new Store();
        named.put(name, store);
        names.addElement(name);
        handles.put(new Integer(store.handle), store);
    }

    public static synchronized void nDeleteLandmarkStore(String name, LandmarkStoreExceptionImpl exc) {
        Store store = (Store) named.remove(name);
        if (store == null) {
            exc.currentException = LANDMARK_EXCEPTION;
            return;
        }
        names.removeElement(name);
        handles.remove(new Integer(store.handle));
    }

    public static synchronized String[] nListLandmarkStores(LandmarkStoreExceptionImpl exc) {
        if (names.isEmpty())
            return null;
        String[] list = new String[names.size()];
        names.copyInto(list);
        return list;
    }

    public static synchronized void nAddLandmark(int handle, Landmark lm, String category, int inst,
            LandmarkStoreExceptionImpl exc) {
        Store store = store(handle, exc);
        if (store == null)
            return;
        if (category != null && !store.categories.contains(category)) {
            exc.currentException = ILLEGAL_ARGUMENT;
            return;
        }
        Record record = record(store, inst);
        if (record == null) {
            record = new Record(inst);
            write(record, lm);
            store.records.addElement(record);
        }
        if (category != null && !record.categories.contains(category))
            record.categories.addElement(category);
    }

    public static synchronized Vector nGetLandmarks1(int handle, String category, String pattern,
            LandmarkStoreExceptionImpl exc) {
        Vector result = new Vector();
        Store store = store(handle, exc);
        for (int i = 0; store != null && i < store.records.size(); i++) {
            Record r = (Record) store.records.elementAt(i);
            if ((category == null || r.categories.contains(category))
                    && (pattern == null || pattern.length() > 0 && matches(pattern, 0, r.name, 0)))
                result.addElement(read(r));
        }
        return result;
    }

    public static synchronized Vector nGetLandmarks2(int handle, String category, double minLat,
            double maxLat, double minLon, double maxLon, LandmarkStoreExceptionImpl exc) {
        Vector result = new Vector();
        Store store = store(handle, exc);
        for (int i = 0; store != null && i < store.records.size(); i++) {
            Record r = (Record) store.records.elementAt(i);
            QualifiedCoordinates c = r.coordinates;
            if ((category == null || r.categories.contains(category)) && c != null
                    && c.getLatitude() >= minLat && c.getLatitude() <= maxLat
                    && c.getLongitude() >= minLon && c.getLongitude() <= maxLon)
                result.addElement(read(r));
        }
        return result;
    }

    public static synchronized void nRemoveLandmarkFromCategory(int handle, Landmark lm,
            String category, int inst, LandmarkStoreExceptionImpl exc) {
        Record record = existing(handle, inst, exc);
        if (record != null)
            record.categories.removeElement(category);
    }

    public static synchronized void nUpdateLandmark(int handle, Landmark lm, int retval, int inst,
            LandmarkStoreExceptionImpl exc) {
        Record record = existing(handle, inst, exc);
        if (record != null)
            write(record, lm);
    }

    public static synchronized void nDeleteLandmark(int handle, Landmark lm, int inst,
            LandmarkStoreExceptionImpl exc) {
        Record record = existing(handle, inst, exc);
        if (record != null)
            store(handle, exc).records.removeElement(record);
    }

    public static synchronized Vector nGetCategories(int handle, LandmarkStoreExceptionImpl exc) {
        Store store = store(handle, exc);
        if (store == null)
            return null;
        Vector result = new Vector();
        for (int i = 0; i < store.categories.size(); i++)
            result.addElement(store.categories.elementAt(i));
        return result;
    }

    public static synchronized void nAddCategory(int handle, String category,
            LandmarkStoreExceptionImpl exc) {
        Store store = store(handle, exc);
        if (store == null)
            return;
        if (store.categories.contains(category))
            exc.currentException = LANDMARK_EXCEPTION;
        else
            store.categories.addElement(category);
    }

    public static synchronized void nDeleteCategory(int handle, String category,
            LandmarkStoreExceptionImpl exc) {
        Store store = store(handle, exc);
        if (store == null)
            return;
        if (!store.categories.removeElement(category)) {
            exc.currentException = LANDMARK_EXCEPTION;
            return;
        }
        for (int i = 0; i < store.records.size(); i++)
            ((Record) store.records.elementAt(i)).categories.removeElement(category);
    }

    /** What throwExceptionJNI throws: a new exception of the class the holder named. */
    public static Throwable throwExceptionJNI(String name) throws Exception {
        return (Throwable) Class.forName(name).newInstance();
    }

    private static Store store(int handle, LandmarkStoreExceptionImpl exc) {
        Store store = (Store) handles.get(new Integer(handle));
        if (store == null)
            exc.currentException = IO_EXCEPTION;
        return store;
    }

    private static Record record(Store store, int inst) {
        for (int i = 0; i < store.records.size(); i++) {
            Record r = (Record) store.records.elementAt(i);
            if (r.id == inst)
                return r;
        }
        return null;
    }

    private static Record existing(int handle, int inst, LandmarkStoreExceptionImpl exc) {
        Store store = store(handle, exc);
        Record record = store == null ? null : record(store, inst);
        if (store != null && record == null)
            exc.currentException = LANDMARK_EXCEPTION;
        return record;
    }

    private static void write(Record r, Landmark lm) {
        r.name = lm.getName();
        r.description = lm.getDescription();
        r.coordinates = copy(lm.getQualifiedCoordinates());
        r.address = copy(lm.getAddressInfo());
    }

    private static LandmarkImpl read(Record r) {
        LandmarkImpl lm = new LandmarkImpl(r.name, r.description, copy(r.coordinates), copy(r.address));
        lm.setInstId(r.id);
        return lm;
    }

    private static QualifiedCoordinates copy(QualifiedCoordinates c) {
        return c == null ? null : new QualifiedCoordinates(c.getLatitude(), c.getLongitude(),
                c.getAltitude(), c.getHorizontalAccuracy(), c.getVerticalAccuracy());
    }

    private static AddressInfo copy(AddressInfo a) {
        if (a == null)
            return null;
        AddressInfo copy = new AddressInfo();
        for (int field = AddressInfo.EXTENSION; field <= AddressInfo.PHONE_NUMBER; field++)
            copy.setField(field, a.getField(field));
        return copy;
    }

    /** Case-insensitive match: '*' stands for any run of characters, '?' for one or none. */
    private static boolean matches(String p, int i, String s, int j) {
        if (i == p.length())
            return j == s.length();
        char c = p.charAt(i);
        if (c == '*')
            return matches(p, i + 1, s, j) || j < s.length() && matches(p, i, s, j + 1);
        if (c == '?')
            return matches(p, i + 1, s, j) || j < s.length() && matches(p, i + 1, s, j + 1);
        return j < s.length() && Character.toLowerCase(c) == Character.toLowerCase(s.charAt(j))
                && matches(p, i + 1, s, j + 1);
    }
}
