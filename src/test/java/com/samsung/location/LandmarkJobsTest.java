/*
 * Drives the landmark store calls as an application makes them: creating, listing, opening and
 * deleting named stores, adding landmarks with or without a category, and reading them back by
 * category, name pattern and area. Each test that fills a store makes its own, under a distinct
 * name, through store(), so tests share no landmarks. names() flattens an enumeration into a
 * comma-separated string so that a single assertion can check both contents and order. One test
 * reaches into Manager's Landmarkhashtable by reflection and drops the cached store, so the next
 * getInstance opens it again with its landmarks kept.
 */
package com.samsung.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.Landmark;
import javax.microedition.location.LandmarkException;
import javax.microedition.location.LandmarkStore;
import javax.microedition.location.QualifiedCoordinates;

import org.junit.Test;

/** The landmark jobs of JSR-179, as a MIDlet calls them, on the stand-in landmark database. */
public class LandmarkJobsTest {

    private static LandmarkStore store(String name) throws Exception {
        // Creating a name that already exists throws LandmarkException (see storeErrors), so each
        // test passes its own name.
        LandmarkStore.createLandmarkStore(name);
        return LandmarkStore.getInstance(name);
    }

    private static Landmark landmark(String name, double lat, double lon) {
        // Every landmark made here has altitude 12.5, horizontal accuracy 3, vertical accuracy 4
        // and city Oslo; landmarksComeBackAsTheyWereStored checks that these come back.
        AddressInfo address = new AddressInfo();
        address.setField(AddressInfo.CITY, "Oslo");
        return new Landmark(name, "about " + name, new QualifiedCoordinates(lat, lon, 12.5f, 3f, 4f),
                address);
    }

    /** The names in an enumeration of landmarks, or null where the store gave null. */
    private static String names(Enumeration e) {
        // Returning null here, rather than an empty string, lets a test tell a store that returned
        // null (as for a category with no landmarks) apart from an empty result.
        if (e == null)
            return null;
        StringBuffer names = new StringBuffer();
        while (e.hasMoreElements())
            names.append(names.length() == 0 ? "" : ",").append(((Landmark) e.nextElement()).getName());
        return names.toString();
    }

    @Test
    public void storesAreCreatedListedOpenedAndDeleted() throws Exception {
        LandmarkStore.createLandmarkStore("trips");
        assertTrue(Arrays.asList(LandmarkStore.listLandmarkStores()).contains("trips"));
        assertNotNull(LandmarkStore.getInstance("trips"));
        // A null name must still give a store, the default one.
        assertNotNull(LandmarkStore.getInstance(null));
        LandmarkStore.deleteLandmarkStore("trips");
        assertNull(LandmarkStore.getInstance("trips"));
        String[] left = LandmarkStore.listLandmarkStores();
        // listLandmarkStores may return null once no named stores remain, so the check allows for
        // a null result.
        assertFalse(left != null && Arrays.asList(left).contains("trips"));
    }

    @Test
    public void storeErrors() throws Exception {
        LandmarkStore gone = store("gone");
        try {
            LandmarkStore.createLandmarkStore("gone");
            fail("created twice");
        } catch (LandmarkException expected) {
        }
        // Opening a store that was never created gives null, not an exception.
        assertNull(LandmarkStore.getInstance("never made"));
        try {
            LandmarkStore.deleteLandmarkStore("never made");
            fail("deleted a missing store");
        } catch (LandmarkException expected) {
        }
        LandmarkStore.deleteLandmarkStore("gone");
        try {
            // The store object was obtained before the delete, so writing through it now must fail
            // with IOException.
            gone.addCategory("late");
            fail("wrote to a deleted store");
        } catch (IOException expected) {
        }
    }

    @Test
    public void landmarksComeBackAsTheyWereStored() throws Exception {
        LandmarkStore s = store("add");
        s.addCategory("food");
        s.addLandmark(landmark("Cafe", 59.9, 10.7), "food");
        // This landmark has only a name and no category.
        s.addLandmark(new Landmark("Bare", null, null, null), null);
        Enumeration all = s.getLandmarks();
        // Landmarks come back in the order in which they were added.
        Landmark cafe = (Landmark) all.nextElement();
        Landmark bare = (Landmark) all.nextElement();
        assertEquals("Cafe", cafe.getName());
        assertEquals("about Cafe", cafe.getDescription());
        QualifiedCoordinates c = cafe.getQualifiedCoordinates();
        // All five coordinate values must survive storage. The floats print as 3.0 and 4.0, which
        // is why the expected string has them that way.
        assertEquals("59.9 10.7 12.5 3.0 4.0", c.getLatitude() + " " + c.getLongitude() + " "
                + c.getAltitude() + " " + c.getHorizontalAccuracy() + " " + c.getVerticalAccuracy());
        assertEquals("Oslo", cafe.getAddressInfo().getField(AddressInfo.CITY));
        assertEquals("Bare", bare.getName());
        // Fields that were stored as null must come back as null, not as empty objects.
        assertNull(bare.getDescription());
        assertNull(bare.getQualifiedCoordinates());
        assertNull(bare.getAddressInfo());
    }

    @Test
    public void landmarksAreFoundByCategoryAndName() throws Exception {
        LandmarkStore s = store("find");
        s.addCategory("food");
        s.addLandmark(landmark("Cafe Central", 1, 1), "food");
        s.addLandmark(landmark("Cabin", 1, 1), null);
        s.addLandmark(landmark("Bakery", 1, 1), "food");
        // The pattern CA* matches Cafe Central, which shows that matching ignores case and that *
        // matches the rest of the name. Cabin is not in food, and Bakery does not start with CA.
        assertEquals("Cafe Central", names(s.getLandmarks("food", "CA*")));
        // A null name gives the whole category in insertion order, without the uncategorised
        // Cabin.
        assertEquals("Cafe Central,Bakery", names(s.getLandmarks("food", null)));
    }

    @Test
    public void areaIsCentredOnTheGivenPointAndItsLandmarksCanBeChanged() throws Exception {
        LandmarkStore s = store("area");
        s.addLandmark(landmark("Inside", 50.0, 10.0), null);
        s.addLandmark(landmark("East", 50.0, 12.0), null);
        // Corner lies on the north and west edges of the area and is still found, so the bounds
        // are inclusive. East, at longitude 12, is outside.
        s.addLandmark(landmark("Corner", 51.5, 9.5), null);
        // latitude 49.5 to 51.5, longitude 9.5 to 11.5
        assertEquals("Inside,Corner", names(s.getLandmarks(null, 50.5, 10.5, 2, 2)));
        // A second query is made because the first enumeration was used up by names().
        Enumeration found = s.getLandmarks(null, 50.5, 10.5, 2, 2);
        Landmark inside = (Landmark) found.nextElement();
        inside.setName("Renamed");
        s.updateLandmark(inside);
        // The second landmark found is Corner; deleting it leaves the renamed Inside and East.
        s.deleteLandmark((Landmark) found.nextElement());
        assertEquals("Renamed,East", names(s.getLandmarks()));
    }

    @Test
    public void updatedLandmarkIsStored() throws Exception {
        LandmarkStore s = store("update");
        s.addLandmark(landmark("Old", 1, 1), null);
        // The landmark is taken from the store, because updateLandmark refuses one the store does
        // not hold (see unknownLandmarkIsRefused).
        Landmark stored = (Landmark) s.getLandmarks().nextElement();
        stored.setName("New");
        stored.setQualifiedCoordinates(new QualifiedCoordinates(2, 3, 4, 5, 6));
        s.updateLandmark(stored);
        Landmark again = (Landmark) s.getLandmarks().nextElement();
        assertEquals("New", again.getName());
        assertEquals(3, again.getQualifiedCoordinates().getLongitude(), 0);
    }

    @Test
    public void deletedLandmarkLeavesStoreAndCategories() throws Exception {
        LandmarkStore s = store("delete");
        s.addCategory("c");
        Landmark a = landmark("A", 1, 1);
        s.addLandmark(a, "c");
        s.addLandmark(landmark("B", 1, 1), null);
        s.deleteLandmark(a);
        assertEquals("B", names(s.getLandmarks()));
        // Deleting a landmark also empties its category, and the empty category query returns
        // null.
        assertNull(s.getLandmarks("c", null));
    }

    @Test
    public void landmarkLeavesOneOfItsCategories() throws Exception {
        LandmarkStore s = store("remove");
        s.addCategory("c1");
        s.addCategory("c2");
        Landmark a = landmark("A", 1, 1);
        s.addLandmark(a, "c1");
        s.addLandmark(a, "c2");
        s.removeLandmarkFromCategory(a, "c1");
        assertNull(s.getLandmarks("c1", null));
        assertEquals("A", names(s.getLandmarks("c2", null)));
        assertEquals("A", names(s.getLandmarks()));
    }

    @Test
    public void landmarksOfAnEarlierRunJoinAndLeaveCategories() throws Exception {
        LandmarkStore s = store("earlier");
        s.addCategory("c");
        s.addLandmark(landmark("A", 1, 1), "c");
        s.addLandmark(landmark("B", 1, 1), null);
        // a later run of the MIDlet: the runtime opens the store anew, its landmarks are kept
        Field opened = Manager.class.getDeclaredField("Landmarkhashtable");
        opened.setAccessible(true);
        ((Hashtable) opened.get(null)).remove("earlier");
        s = LandmarkStore.getInstance("earlier");
        Enumeration e = s.getLandmarks();
        Landmark a = (Landmark) e.nextElement(), b = (Landmark) e.nextElement();
        s.removeLandmarkFromCategory(a, "c");
        s.addLandmark(b, "c");
        // A has left c and B has joined it, while both are still in the store.
        assertEquals("B", names(s.getLandmarks("c", null)));
        assertEquals("A,B", names(s.getLandmarks()));
    }

    @Test
    public void unknownLandmarkIsRefused() throws Exception {
        LandmarkStore s = store("unknown");
        try {
            // A new landmark that was never added is refused both for update and for delete with
            // LandmarkException.
            s.updateLandmark(landmark("Elsewhere", 1, 1));
            fail("updated a landmark the store does not hold");
        } catch (LandmarkException expected) {
        }
        try {
            s.deleteLandmark(landmark("Elsewhere", 1, 1));
            fail("deleted a landmark the store does not hold");
        } catch (LandmarkException expected) {
        }
    }

    @Test
    public void categoriesAreAddedListedAndDeleted() throws Exception {
        LandmarkStore s = store("categories");
        s.addCategory("x");
        s.addCategory("y");
        s.deleteCategory("x");
        // Only y remains after x is deleted.
        Enumeration e = s.getCategories();
        assertEquals("y", e.nextElement());
        assertFalse(e.hasMoreElements());
    }

    @Test
    public void categoryErrors() throws Exception {
        // Store names may contain spaces.
        LandmarkStore s = store("category errors");
        s.addCategory("x");
        try {
            s.addCategory("x");
            fail("added a category twice");
        } catch (LandmarkException expected) {
        }
        try {
            s.deleteCategory("none");
            fail("deleted a missing category");
        } catch (LandmarkException expected) {
        }
    }
}
