/*
 * Keeps pending periodic location requests in a Vector laid out as a 0-based array min-heap keyed
 * on AsyncRequestTime.getTime, so index 0 holds the entry due first. Both insert and delete
 * rebuild the whole heap with BUILD_MIN_HEAP instead of sifting a single element. The public
 * methods other than displ are synchronized on the heap, so callers share one consistent Vector.
 * search, checkEntity and delete scan every slot in order and compare providers or MIDlets by
 * reference.
 */
package com.samsung.location;

import com.ibm.ive.midp.MidletEntity;

import java.util.Vector;

import javax.microedition.location.LocationProvider;

public class BinaryHeap {
  
	Vector entries = new Vector();
	/**
	 * Evaluated once at construction, while the Vector is still empty, so it holds 0; the methods
	 * call entries.size() instead.
	 */
	int size = entries.size();
	
	public synchronized void insert ( AsyncRequestTime entry ) {
	  // Appends at the end, then re-heapifies everything. Example: times [5, 9] plus 3 gives [5,
	  // 9, 3]; i=1 has no children, and at i=0 the right child 3 is smallest, so a swap gives [3,
	  // 9, 5].
	  entries.addElement( entry );
	  BUILD_MIN_HEAP ();
	}

    public synchronized void delete ( MidletEntity midLet ) {
      Object entry = null;
      Object requestEntity = null;
      // Stops at the first entry whose request belongs to midLet, compared by reference, so any
      // further entries of the same MIDlet stay. A null midLet matches entries whose midlet is
      // null.
      for ( int i=0; i<entries.size(); i++ ) {
    	entry = entries.elementAt(i);
    	requestEntity = ((AsyncRequestTime)entry).getAsyncRequestEntity ();
		if ( ( ( AsyncRequestEntity ) requestEntity ).getMidletEntity () ==
		     midLet )
		 {
		   entries.removeElementAt ( i );
		   BUILD_MIN_HEAP ();
		   break;
		 }
      }
	}
	
	public void displ () {
	  for ( int i=0; i<entries.size(); i++ ) {
		System.out.println(((AsyncRequestTime)entries.elementAt(i)).getTime());
	  }
	  	  
	}
	
	public synchronized void remove () {
	  // Drops the last Vector slot. That slot is a heap leaf, not necessarily the entry due first,
	  // and on an empty Vector the index -1 makes removeElementAt throw.
	  entries.removeElementAt ( entries.size() - 1 );
	}
	
	private int smallest;
	
	/**
	 * Sifts element i down. It also stores the chosen index in the shared smallest field.
	 */
	public synchronized void MIN_HEAPIFY ( int i ) {
	  if ( ( leftChild ( i ) < entries.size() ) &&
		   ( ( (AsyncRequestTime) entries.elementAt ( leftChild ( i ) ) ).getTime () <
		      ( (AsyncRequestTime) entries.elementAt ( i ) ).getTime () ) )
	  {
		smallest = leftChild ( i );
	  } else {
	      smallest = i;
	  }
	  if ( ( rightChild ( i ) < entries.size() ) &&
		   ( ( (AsyncRequestTime) entries.elementAt ( rightChild ( i ) ) ).getTime () <
			 ( (AsyncRequestTime) entries.elementAt ( smallest ) ).getTime () ) )
	  {
		smallest = rightChild ( i );
	  }
	  // After the swap, the element being sifted sits at smallest, so the recursion follows it
	  // down until it is no larger than either child.
	  if ( smallest != i ) {
		swap ( i, smallest );
		MIN_HEAPIFY ( smallest );
	  }
	}
    
    public synchronized void BUILD_MIN_HEAP () {
      // Starts at size/2 and walks back to the root, so each subtree is fixed before its parent.
      // On an empty Vector, i is 0 and MIN_HEAPIFY finds no children.
      for ( int i=entries.size()/2; i>=0; i-- ){
		MIN_HEAPIFY ( i );
	  }
	}

    public synchronized void swap ( int i, int j ) {
      Object temp = entries.elementAt ( i );
      entries.setElementAt ( entries.elementAt ( j ), i );
      entries.setElementAt ( temp, j );
	}
	
    public synchronized int parent ( int k ) {
      // Indices are 0-based: the children of k are 2k+1 and 2k+2, and the parent of k is (k-1)/2.
      // For example, index 4 has parent 1, whose children are 3 and 4.
      return (k-1)/2;
	}

	public synchronized int leftChild ( int k ) {
	  return 2*k+1;
	}

    public synchronized int rightChild ( int k ) {
      return 2*k+2;
	}

    public synchronized int getSize () {
      return entries.size();
	}


    /**
     * Peeks at the entry due first without removing it.
     */
    public synchronized AsyncRequestTime getSmallest () {
	  if ( entries.size() > 0 ) {
		return ( AsyncRequestTime ) entries.elementAt ( 0 );
	  } else {
		return null;
	  }
	}

	public synchronized AsyncRequestTime getElementAt ( int i ) {
      return ( AsyncRequestTime ) entries.elementAt ( i );
	}
	
	public synchronized AsyncRequestTime search ( LocationProvider lp ){
	  Object entry = null;
	  for ( int i=0; i<entries.size(); i++ ) {
		entry = entries.elementAt(i);
		AsyncRequestTime candidate = (AsyncRequestTime)entry;
		// Reference match on the provider, so it returns the first entry created for that exact
		// LocationProviderImpl instance.
		if ( candidate.getAsyncRequestEntity().lp == lp ) {
	      return candidate;
		}
	  }
      return null;
	}

	public synchronized boolean checkEntity ( AsyncRequestTime psReq ) {
      Object entry = null;
	  for ( int i=0; i<entries.size(); i++ ) {
		entry = entries.elementAt(i);
		// Uses the same reference test as search, but takes the provider from inside psReq and
		// reports only whether a match exists.
		if ( ( ( AsyncRequestTime ) entry ).getAsyncRequestEntity().lp == 
			   psReq.getAsyncRequestEntity().lp )
		{
		  return true;
		}
	  }
      return false;
	}
	

}
