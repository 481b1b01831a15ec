/*
 * Swing list model over Nominatim place results, where a null list counts as empty. Setting or
 * clearing the results notifies the view.
 */
package visor.model;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

import visor.data.nominatim.Searchresults;

public class ModelListPlaces extends AbstractListModel{
	private static final long serialVersionUID = 1L;
	private ArrayList<Searchresults.Place> foundplaces;

	public ModelListPlaces(){
		foundplaces = null;
	}
	
	public ModelListPlaces(Searchresults results){
		if(foundplaces != null)
			foundplaces.clear();
		if(results != null)
			foundplaces = results.getPlace();
		else
			foundplaces = null;
	}
	
	public void setListPlaces(ArrayList<Searchresults.Place> results){
		// The old list is emptied before it is replaced, so other holders of that list see it
		// empty too.
		if(foundplaces != null)
			foundplaces.clear();
		foundplaces = results;
		fireContentsChanged(this, 0, foundplaces.size());
	}
	
	public void clearPlaces(){
		if(foundplaces != null)
			foundplaces.clear();
		fireIntervalRemoved(this, 0, 0);
	}

	@Override
	public int getSize() {
		// Before any results are set the list is null, so the size is 0 and getElementAt returns
		// null.
		if(foundplaces == null)
			return 0;
		else
			return foundplaces.size();
	}

	@Override
	public Object getElementAt(int index) {
		if(foundplaces == null)
			return null;
		else
			return foundplaces.get(index);
	}
}
