package javax.microedition.location;

import com.ibm.ive.logging.Logger;

/**
 * Abstraction of an interest-point or a point of special location.  
 * <p>
 * <strong>Limitation:</strong><br>
 * Landmark does not implement any constructor permission checks that may 
 * occur accoring to the MSA specification.
 * <p>
 * Landmark is an abstraction of an interest point structure, and contains
 * the details of the interest point ncluding the name, location, categor
 * etc.
 * The landmark is also an abstraction of a specific point of special wareness and has a name 
 * such as 
 * "building one, third floor washroom" along with an optional descriptani 
 * geographic coordinates and some address information. 
 * A landmark can be associated with multiple Categories. 
 * <p>
 * A landmark is an entity in a 
 * LandmarkStore 
 * database/repository, which is available as persistant data that r
 * across device resets and application invocations.
 */
public class Landmark {
    String name;
    String description;
    boolean isCoordinates=false;
    boolean isdescription=false;
    QualifiedCoordinates QCoordinates=null;
    boolean isAddressInfo=false;
    AddressInfo address=null;
    
        
    /**
	 * Constructor. Creates a Landmark object with a landmark name, description
	 * QualifiedCoordinates, and AddressInfo.
	 * <P>
	 * @param name the landmark name
	 * @param description the landmark description
	 * @param coordinates the landmark's QualifiedCoordinates
	 * @param info the landmark's AddressInfo
	 * @exception NullPointerException if name is null
	 */
    public Landmark(String name,String description,QualifiedCoordinates coordinates, AddressInfo info) {
        setName(name);
        setDescription(description);
        setQualifiedCoordinates(coordinates);
        setAddressInfo(info);
    }
    
	/**
	 * Returns the name of the landmark.
	 * <P>
	 * @return Name of this landmark
	 * @see #setName
	 */
	public String getName() {
		
		return name;
	}
	
	/**
	 * Returns the description of the landmark or 
	 * null if no description was set.
	 * <P>
	 * @return Description of this landmark, null if no 
	 * description was set
	 * @see #setDescription
	 */
	public String getDescription() {
		Logger.log(486539535, 67108864, "landmark get descrption called");
		if(isdescription){
			Logger.log(486539535, 67108864, "landmark get descrption called-----"+description);
			return description;
		}else
			return null;
	}
	
	/**
	 * Returns the QualifiedCoordinates of the landmark or 
	 * null if Qualified Coordiantes were not set.
	 * <P>
	 * @return QualifiedCoordinates of this landmark, or null 
	 * if QualifiedCoordinates were not set
	 */
	public QualifiedCoordinates getQualifiedCoordinates() {
		if(isCoordinates){
			return QCoordinates;
		}else return null;
	}
	
	/**
	 * Returns the AddressInfo of the landmark or 
	 * null if AddressInfo was not set.
	 * <P>
	 * @return AddressInfo of this landmark, or null 
	 * if AddressInfo was not set
	 */
	public AddressInfo getAddressInfo() {
		if(isAddressInfo){
			return address;
		}else
			return null;
	}
	
	/**
	 * Sets the name of the landmark.
	 * <P>
	 * @param newName new name
	 * @exception NullPointerException if name is null
	 * @see #getName
	 */
	public void setName(String newName) {
		if(newName!=null){
			this.name=newName;
		}else{
			throw new NullPointerException();
		}
	}
	
	/**
	 * Sets or removes the description of the landmark.
	 * <P>
	 * @param desc new description or null if no 
	 * description should be set
	 * @see #getDescription
	 */
	public void setDescription(String desc) 
	{
	  
		if(desc!=null){
			this.description=desc;
		isdescription=true;
	}else
	{
		this.description=null;
		isdescription=false;
	}
	}
	
	/**
	 * Sets or removes the QualifiedCoordinates of the landmark.
	 * <P>
	 * @param coordinates new QualifiedCoordinates or null 
	 * if no coordinates should be set
	 * @see #getQualifiedCoordinates
	 */
	public void setQualifiedCoordinates(QualifiedCoordinates coordinates) {
		if(coordinates!=null){
			this.QCoordinates=coordinates;
			this.isCoordinates=true;
		}
		else{
			this.QCoordinates=null;
			this.isCoordinates=false;
		}
	}
	
	/**
	 * Sets or removes the AddressInfo of the landmark.
	 * <P>
	 * @param info new AddressInfo or null if no address info should be set
	 * @see #getAddressInfo
	 */
	public void setAddressInfo(AddressInfo info) 
	{
		if(info!=null)
		{
			this.isAddressInfo=true;
			this.address=info;
		}
		else{
			this.address=null;
			this.isAddressInfo=false;}
	}

}
