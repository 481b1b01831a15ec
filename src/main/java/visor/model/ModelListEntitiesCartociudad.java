/*
 * Swing list model over a table of entities found by a search. setEntities replaces the table and
 * tells the view its contents changed; clearEntities empties it.
 */
package visor.model;

import javax.swing.AbstractListModel;

import javolution.util.FastTable;

import visor.data.idee.EntityFound;

public class ModelListEntitiesCartociudad  extends AbstractListModel{
	private FastTable<EntityFound> entitiesfound;

	public ModelListEntitiesCartociudad(){
		entitiesfound = new FastTable<EntityFound>();
	}
	
	public void setEntities(FastTable<EntityFound> entities){
		// The previous table is cleared before it is dropped, so anyone else holding that table
		// sees it empty.
		if(entitiesfound != null)
			entitiesfound.clear();
		entitiesfound = entities;
		fireContentsChanged(this, 0, entitiesfound.size());
	}
	
	public void clearEntities(){
		if(entitiesfound != null)
			entitiesfound.clear();
		fireIntervalRemoved(this, 0, 0);
	}

	@Override
	public int getSize() {
		if(entitiesfound == null)
			return 0;
		else
			return entitiesfound.size();
	}

	@Override
	public Object getElementAt(int index) {
		if(entitiesfound == null)
			return null;
		else
			return entitiesfound.get(index);
	}
}
