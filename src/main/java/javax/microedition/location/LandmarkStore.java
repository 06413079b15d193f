package javax.microedition.location;

import com.ibm.oti.security.midp.PermissionManager;
import com.ibm.oti.vm.VM;
import com.samsung.location.LandmarkStoreImpl;
import com.samsung.location.Manager;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Provides access to stored Landmarks. 
 * LandmarkStore is a database of Landmarks and there can be more than one
 * LandmarkStore in the system. 
 * <p>
 * A Landmark has a set of categories associated with it, 
 * (for example eateries, tourist attractions, historical sites            
 * etc) but the actual category data is managed by the LandmarkStore. The 
 * methods to add and remove categories are implemented in 
 * the LandmarkStore object.
 * <p>
 * <strong>Limitation:</strong><br>
 * LandmarkStore implements some permission checks that may occur accoring to the MSA specification:<br>
 * javax.microedition.location.LandmarkStore.management,
 * javax.microedition.location.LandmarkStore.category,
 * javax.microedition.location.LandmarkStore.read and
 * javax.microedition.location.LandmarkStore.write.
 */
public class LandmarkStore {
	private LandmarkStoreImpl landmarkStoreImpl ;
   
 	private static LandmarkStoreImpl landmarkStoreImplDummy=null;
   
    private LandmarkStore(){
    	landmarkStoreImpl=landmarkStoreImplDummy;
	}
    
	static {
		if (!Manager.isJsrLoaded())
			Manager.initialize();
	}

	/**
	 * Gets a LandmarkStore instance for a given database, which is specified by the name string.
	 * <P>
	 * @param name name of LandmarkStore database
	 * @return LandmarkStore database object or null if not found
	 * @see #createLandmarkStore
	 * @see #deleteLandmarkStore
	 */
	public synchronized static LandmarkStore getInstance(String name) {
		if (VM.callerIsBootstrap() == false) {
			PermissionManager manager = PermissionManager.getManager();
			if (null != manager)
				manager.checkPermission("javax.microedition.location.LandmarkStore.read");
		}
		landmarkStoreImplDummy=LandmarkStoreImpl.getInstanceImpl(name);
		if(landmarkStoreImplDummy!=null){ 
			return new LandmarkStore();
		}else{
			return null;
		}
	}
	
	/**
	 * Creates a new landmark database with a given name.
	 * <P>
	 * @param name name of new LandmarkStore database
	 * @throws IOException if LandmarkStore could not be created
	 * @throws LandmarkException if store already exists or name is invalid 
	 * @see #getInstance
	 * @see #deleteLandmarkStore
	 */
	public synchronized static void createLandmarkStore(String name)  throws IOException, LandmarkException{
		if (VM.callerIsBootstrap() == false) {
			PermissionManager manager = PermissionManager.getManager();
			if (null != manager)
				manager.checkPermission("javax.microedition.location.LandmarkStore.management");
		}
		LandmarkStoreImpl.createLandmarkStoreImpl(name);
		return;
	}
	
	/**
	 * Deletes a landmark database of a given name.
	 * <P>
	 * @param name name of LandmarkStore database
	 * @throws IOException if LandmarkStore could not be deleted
	 * @throws LandmarkException if LandmarkStore does not exist, name is invalid, or the store is in use
	 * @see #createLandmarkStore
	 * @see #getInstance
	 */
	public synchronized static void deleteLandmarkStore(String name) throws IOException, LandmarkException{
		if (VM.callerIsBootstrap() == false) {
			PermissionManager manager = PermissionManager.getManager();
			if (null != manager)
				manager.checkPermission("javax.microedition.location.LandmarkStore.management");
		}
		LandmarkStoreImpl.deleteLandmarkStoreImpl(name);
		return;
	} 

	/**
	 * Gets all LandmarkStore names.
	 * <P>
	 * @return  an array of all LandmarkStore database names 
	 * or null if no LandmarkStores are present
	 * @throws IOException if LandmarkStores' names cannot be read 
	 * @see #getInstance
	 */
	public synchronized static String[] listLandmarkStores() throws IOException{
		if (VM.callerIsBootstrap() == false) {
			PermissionManager manager = PermissionManager.getManager();
			if (null != manager)
				manager.checkPermission("javax.microedition.location.LandmarkStore.read");
		}
		return LandmarkStoreImpl.listLandmarkStoresImpl();
	}
	
	/**
	 * Adds a landmark to a landmark store for a specified category name. 
	 * <P>
	 * @param landmark landmark to be added to the store
	 * @param categoryName category the landmark is added to
	 * @throws IOException if LandmarkStore or category cannot be written
	 * @see #deleteLandmark
	 * @see #updateLandmark
	 */
	public void addLandmark(Landmark landmark,String categoryName) throws IOException{
		if (VM.callerIsBootstrap() == false) {
			PermissionManager manager = PermissionManager.getManager();
			if (null != manager)
				manager.checkPermission("javax.microedition.location.LandmarkStore.write");
		}
		landmarkStoreImpl.addLandmarkImpl(landmark,categoryName);
		return;
	}
	
	/**
	 * Gets an enumeration of all landmarks in a given category
	 * whose name matches a name 
	 * or a simple regular expression. The pattern matching must ignore case.
	 * <p>
	 * A regular expression can contain any number of the following symbols:
	 * <ul>
	 * <li>
	 * "?" - matches exactly one or zero occurrence of any character
	 * </li>
	 * <li>
	 * "*" - matches any number of any characters
	 * </li>
	 *</ul>
	 * <p>
	 * If the regex parameter is null, the return value 
	 * is the same as if regex was "*". If both the category
	 * and regex parameters are null then all landmarks in the LandmarkStore 
	 * are considered. 
	 * <p>
	 * Note that the empty regular expression()""is legal, 
	 * and must never match anything. 
	 * <P>
	 * @param category a category of landmarks being considered
	 * @param regex a regular expression to be matched with landmark names
	 * @return an enumeration of all matching landmarks. An empty enumeration is returned if no Landmark is found.
	 * @throws IOException if there is an error reading landmarks
	 * @see #getLandmarks(String, double, double, double, double)
	 */
	public Enumeration getLandmarks(String category,String regex) throws IOException{
		return landmarkStoreImpl.getLandmarksImpl(category,regex);
	}
	
	/**
	 * Gets an enumeration of all landmarks in the LandmarkStore.
	 * <P>
	 * @return an enumeration of all landmarks. An empty 
	 * enumeration is returned if no Landmark is found.
	 * @throws IOException if there is an error reading landmarks
	 * @see #getLandmarks(String, double, double, double, double)
	 */
	public Enumeration getLandmarks() throws IOException{
		return landmarkStoreImpl.getLandmarksImpl();
	}

	/**
	 * Gets an enumeration of all landmarks that are from a given category 
	 * and are located within the specified rectangular area. 
	 * The rectangular area is defined as a bounding box. The lower-left 
	 * corner of the bounding box is specified by the coordinates specified 
	 * by (lat-width/2, lon-height/2) and the top-right 
	 * coordinates are specified by (lat+width/2, lon+height/2).
	 * <P>
	 * @param category a category of landmarks being considered
	 * @param lat the latitude of the center of the area
	 * @param lon the longitude of the center of the area
	 * @param width the width of the area
	 * @param height the height of the area
	 * @return an enumeration of all matching landmarks. An empty enumeration is returned if no Landmark is found.
	 * @throws IOException if there is an error reading landmarks
	 * @see #getLandmarks(String, String)
	 * @see #getLandmarks()
	 */
	public Enumeration getLandmarks(String category,double lat,double lon,double width,double height) throws IOException{
		return landmarkStoreImpl.getLandmarksImpl(category,lat-width/2,lat+width/2,lon-height/2,lon+height/2);
	}

	/**
	 * Removes a given landmark from a specified category.
	 * <P>
	 * @param landmark landmark to be removed
	 * @param category category the landmark will be removed from
	 * @throws IOException if LandmarkStore or category cannot be written
	 * @see #getLandmarks(String, String)
	 * @see #getLandmarks()
	 */
	public void removeLandmarkFromCategory(Landmark landmark,
			String category) throws IOException{
		
		if (VM.callerIsBootstrap() == false) {
			PermissionManager manager = PermissionManager.getManager();
			if (null != manager)
				manager.checkPermission("javax.microedition.location.LandmarkStore.write");
		}
		landmarkStoreImpl.removeLandmarkFromCategoryImpl(landmark,category);
	}
	
	/**
	 * Replaces the current version of a landmark in the LandmarkStore 
	 * with a new version. The caller of this method is responsible for 
	 * getting the Landmark instance that already resides in LandmarkStore 
	 * and modifying the parameters.
	 * <P>
	 * @param landmark landmark to be updated
	 * @throws IOException if LandmarkStore cannot be written
	 * @throws LandmarkException if landmark does not exist
	 * @see #deleteLandmark
	 */
	public void updateLandmark(Landmark landmark) throws IOException, LandmarkException{
		if (VM.callerIsBootstrap() == false) {
			PermissionManager manager = PermissionManager.getManager();
			if (null != manager)
				manager.checkPermission("javax.microedition.location.LandmarkStore.write");
		}
		landmarkStoreImpl.updateLandmarkImpl(landmark);
		return;
	}
	
	/**
	 * Deletes a landmark from the store. The landmark is also removed 
	 * from all of its associated categories.
	 * <P>
	 * @param landmark landmark to be deleted
	 * @throws IOException if LandmarkStore cannot be written
	 * @throws LandmarkException if landmark does not exist
	 */
	public void deleteLandmark(Landmark landmark) throws IOException, LandmarkException{
		if (VM.callerIsBootstrap() == false) {
			PermissionManager manager = PermissionManager.getManager();
			if (null != manager)
				manager.checkPermission("javax.microedition.location.LandmarkStore.write");
		}
		landmarkStoreImpl.deleteLandmarkImpl(landmark);
		return;
	}
	
	/**
	 * Returns an Enumeration listing all categoies contained in this LandmarkStore.
	 * This method returns an enumaration of names of categories .
	 * <P>
	 * @return Enumeration of all categories currently used in the LandmarkStore
	 */
	public Enumeration getCategories(){
		return landmarkStoreImpl.getCategoriesImpl();
	}
	
	/**
	 * Adds a category to the LandmarkStore.
	 * <P>
	 * @param category category name to be added
	 * @throws IOException if LandmarkStore cannot be written
	 * @throws LandmarkException if category already exists
	 */
	public void addCategory(String category) throws LandmarkException, IOException  {

		if (VM.callerIsBootstrap() == false) {
			PermissionManager manager = PermissionManager.getManager();
			if (null != manager)
				manager.checkPermission("javax.microedition.location.LandmarkStore.category");
		}
		landmarkStoreImpl.addCategoryImpl(category);
		return;
	}

	/**
	 * Deletes a category form the LandmarkStore.
	 * <P>
	 * @param category category name to be deleted
	 * @throws IOException if LandmarkStore cannot be written
	 * @throws LandmarkException if category does not exist
	 */
	public void deleteCategory(String category) throws LandmarkException, IOException{
		if (VM.callerIsBootstrap() == false) {
			PermissionManager manager = PermissionManager.getManager();
			if (null != manager)
				manager.checkPermission("javax.microedition.location.LandmarkStore.category");
		}
		landmarkStoreImpl.deleteCategoryImpl(category);
		return;
	}
}
