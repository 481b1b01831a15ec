/*
 * Swing list model for companies that shows only the companies whose names contain the text of the
 * linked list's filter field. The full list can be sorted by name or by id, or returned to the
 * order it was received in. Each of these changes ends in refilter, which rebuilds the shown
 * subset and notifies the view on the event thread. Indexes used by getElementAt and searchCompany
 * refer to the filtered subset, not to the full list.
 */
package visor.model;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

import javolution.util.FastList;

import visor.elements.Company;
import visor.gui.JListCompanies;

public class ListaEmpresas extends AbstractListModel {
	private static final long serialVersionUID = 1L;
	private FastList<Company> empresas;
	private FastList<Company> empresasSinOrden; //Order as received, restored by unsortList
	private FastList<Company> empresasFiltradas = new FastList<Company>();
	private JListCompanies jlist; //Contenedor asociado al modelo

	/**
	 * The list is held by reference, not copied; only its order as received is kept apart, for
	 * unsortList. setJListCompanies must be called first, because refilter reads the filter field.
	 */
	public void setListEmpresas(FastList<Company> Empresas){
		empresas = Empresas;
		empresasSinOrden = new FastList<Company>(Empresas);
		refilter();
	}
	
	/**
	 * Refills the same list object in place, so callers holding it see the restored order.
	 */
	public void restoreListEmpresas(){
		empresas.clear();
		empresas.addAll(empresasSinOrden);
	}
	
	public void setJListCompanies(JListCompanies list){
		jlist = list;
	}
	
	/**
	 * Linear search by id over the filtered subset; it returns the position there or -1, so a
	 * company hidden by the filter is not found.
	 */
	public synchronized int searchCompany(long value){
		int i = 0;
		if(empresasFiltradas != null){
	        int found = -1;
			i = 0;
			while(found == -1 && i < empresasFiltradas.size()){
				Company c = empresasFiltradas.get(i);
				if(c.getId() == value)
					found = i; else i++;
			}
			return found;
		}
		else
		return -1; 
	}
	//Implementan la interfaz ListModel
	public synchronized Object getElementAt(int index) {
        return empresasFiltradas.get(index);
    }
    //Implementan la interfaz ListModel
	public synchronized int getSize() {
        return empresasFiltradas.size();
    }
	
	private void sortListCompany() {
		Collections.sort(empresas, new Comparator<Company>() {
			public int compare(Company company1, Company company2) {
				return company1.getName().compareToIgnoreCase(company2.getName());
			}
		});	
	}
	
	public void SortCompanyByName() {
		sortListCompany();
		refilter();
	}
	
	public void unsortList() {
		restoreListEmpresas();
		refilter();		
	}
	
	public void SortCompanyByID() {
		Collections.sort(empresas, new Comparator<Company>() {
			public int compare(Company company1, Company company2) {
				return (int) (company1.getId() - company2.getId());
			}		
		});
		refilter();
	}  
	 
	public void refilter(){
		
		synchronized (empresasFiltradas){
			empresasFiltradas.clear(); 
		}
		
    	// Matching is a case-insensitive substring test, so an empty filter keeps every company.
    	String term = jlist.getFilterField().getText().toLowerCase();
        
        for(int i = 0; i < empresas.size(); i++){
        	synchronized (empresas){
        		if(empresas.get(i).getName().toLowerCase().indexOf(term,0) != -1) {
        			synchronized (empresasFiltradas){
        				empresasFiltradas.add(empresas.get(i));
        			}
        		}
        	}
        }
        // The notification is posted to the event thread so that listeners run there even when
        // refilter is called from another thread.
        SwingUtilities.invokeLater(new Runnable() {
   		    public void run() {
   		    	fireContentsChanged(this, 0, getSize());	
   		    }
   		});
    }
}
