package valrarel.whisplacer.library;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.map.MapEventListener;
import valrarel.whisplacer.map.MapModelEvent;
import valrarel.whisplacer.scenery.ExternalModelData;
import valrarel.whisplacer.scenery.LibraryObject;
import valrarel.whisplacer.scenery.ModelData;
import valrarel.whisplacer.scenery.Scenery;
import valrarel.whisplacer.scenery.SceneryElement;
import valrarel.whisplacer.utils.Log;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Iterator;

import org.dorlevik.valrarel.mdl.MDL;
import org.dorlevik.valrarel.mdl.MDLFormatException;
import org.dorlevik.gui.SwingWorker;

/**
 * This class automatically resolve the LibraryObjects of the Scenery, by using the provided Library collection.
 * GUID of the map element is matched in the library collection, then the MDL data of the library element is installed as the object view.
 *  
 */
public class LibraryResolver implements MapEventListener, PropertyChangeListener {
	
	/**
	 * May be null; then no map listener is registered and refreshAllObjects and checkObject skip
	 * map updates.
	 */
	private final SceneryMapModel mapModel;
	
	private final Library libRoot;
	private final Library sceneryLib;
    private Scenery currentScenery;
	
	public LibraryResolver(SceneryMapModel mapModel, Library library) {
		this.mapModel = mapModel;
		this.libRoot = library;
		if (mapModel != null) mapModel.addModelListener(this);
		// library must not be null. The resolver listens to both the root library and its current
		// scenery library.
		this.sceneryLib = libRoot.getCurrentSceneryLibrary();
		library.addPropertyChangeListener(this);
		sceneryLib.addPropertyChangeListener(this);
	}
	
    /**
     * Set the current scenery.
     * Load all scenery models in the current scenery library,
     * so the objects can be resolved externally.
     * @param currentScenery
     */
    public void setCurrentScenery(final Scenery currentScenery) {
        // The scenery library is emptied at once, before the new scenery is set, so the removals
        // do not take the new scenery's models; its reload runs on a worker thread. Lookups made
        // in the meantime cannot see the scenery's own models.
        synchronized (this) {
            sceneryLib.clear();
            this.currentScenery = currentScenery;
        }
    	new SwingWorker<Object>() {
			@Override
			public Object construct() {
                // Runs off the event thread; a null scenery leaves the scenery library empty.
                updateTemporaryModels(currentScenery);
				return null;
			}
    	}.start();
    }
	
	/**
	 * Refresh all library objects
	 */
	private void refreshAllObjects() {
		if (mapModel == null) return;
		Iterator<?> it = mapModel.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (o instanceof LibraryObject) {
				LibraryObject lo = (LibraryObject) o;
				checkObject(lo);
			}
		}
	}
	
	/**
	 * Called from the map model
	 */
    public void onMapEvent(MapModelEvent event) {
    	
    	Object sceneryElement;

        final MapModelEvent.EventType type = event.getType();
        switch (type) {
            case OBJECT_VIEW_CHANGED:
            case OBJECT_ADDED:
            case OBJECT_CHANGED:
            	sceneryElement = event.getObject();
            	if (sceneryElement instanceof LibraryObject) {
            		LibraryObject lo = (LibraryObject)sceneryElement;
					checkObject(lo);
            	}
                break;
            case OBJECTS_ADDED:
            case OBJECTS_CHANGED:
            	Object[] sceneryElements = event.getObjects();
            	for (Object element : sceneryElements) {
                	if (element instanceof LibraryObject) {
                		LibraryObject lo = (LibraryObject)element;
    					checkObject(lo);
                	}
				}
            	break;
            case CONTENTS_CHANGED:
            	int mapSize = mapModel.size();
            	for (int i=0; i<mapSize; i++) {
            		sceneryElement = mapModel.get(i);
                	if (sceneryElement instanceof LibraryObject) {
                		LibraryObject lo = (LibraryObject)sceneryElement;
    					checkObject(lo);
                	}
            	}
            // CONTENTS_CHANGED falls through to default, which only breaks.
            default:
                break;
        }
    }
    
    /**
     * Check if an object maps an Library Element.
     * If not, try resolving.
     * @param lo
     */
    public void checkObject(LibraryObject lo) {
    	LibraryElement le = lo.getObject();
    	// The object's name is used as the GUID key. An object is resolved again when it has no
    	// element or when its element's GUID no longer matches that name.
    	if (le == null || (le != null && !le.getGUID().equals(lo.getName()))) {
    		// Check
    		LibraryElement nle = libRoot.lookupObject(lo.getName());
    		// The lookup result replaces the current element even when it is null.
    		lo.setObject(nle);
    		// The map is notified only when the resolved element reference actually changes.
    		if (le != nle) {
    			// Object changed
    			if (mapModel != null) mapModel.objectViewUpdated(lo);
    		}
    	}
    }
    

	/**
	 * Get the MDL data of the ModelData. Construct if needed.
	 * @param md
	 * @return
	 * @throws IOException
	 * @throws MDLFormatException
	 */
	private MDL getMDL(ModelData md) throws MDLFormatException, IOException {
        if (md instanceof ExternalModelData) {
        	ExternalModelData emd = (ExternalModelData)md;
            return (emd.getMDL());
        }
        else {
        	MDL mdl = new MDL(LibraryElement.getSectionFactory(), md.getData());
            return mdl;
        }
	}
	
	
	/**
	 * Get the file name for a particular scenery model.
	 * Transform GUID to original file format if needed.
	 * @param md
	 * @return
	 */
	private String getFileName(ModelData md) {
        if (md instanceof ExternalModelData) {
        	ExternalModelData emd = (ExternalModelData)md;
			return emd.getFileName();
        }
		else {
			// Recompute original name.
		    String originFileName = md.getGuid().toOldRegistryString() + ".mdl";
			return originFileName;
		}
	}
	
	
	/**
	 * Update temporary models from the Model List of the scenery to the library
	 */
	public void updateTemporaryModels(Scenery scene) {

		if (scene != null) {
			// Update all models from the scenery model list to the library
			for (ModelData md : scene.getModels()) {
	            // A model that fails to load is logged and skipped; the remaining models are still
	            // added.
	            try {
	                MDL mdl = getMDL(md);
	                String originFileName = getFileName(md);
	                ModelLibraryElement le = new ModelLibraryElement(originFileName, mdl, md.getGuid());
	                // Must be set before addObject. The resulting "Elements" event reaches
	                // addModelToScenery, which would otherwise add a duplicate ModelData to the
	                // scenery.
	                le.setAddedToScenery(true);
	                // A load overtaken by another scenery switch stops adding.
	                synchronized (this) {
	                    if (scene != currentScenery) return;
	                    sceneryLib.addObject(le);
	                }
	                Log.DEBUG.log("Added temporary object " + le.getName());
	            }
	            catch (Exception e) {
	                Log.getLog().log(e);
	                Log.DEBUG.log("Error adding temporary object: " + e.getMessage());
	                e.printStackTrace();
	            }
			}
		}
	}


    /**
     * Implementation of PCL for current scenery and library
     */
	public void propertyChange(PropertyChangeEvent evt) {
		
		// A "File" event's new value must be a Scenery or null; it replaces the current scenery
		// and reloads the scenery library.
		if (evt.getPropertyName().equals("File")) {
			Scenery scenery = (Scenery) evt.getNewValue();
			setCurrentScenery(scenery);
		}
		else if (evt.getPropertyName().equals("GlobalElements")) {
			refreshAllObjects();
		}
		else if (evt.getPropertyName().equals("Elements") && evt.getSource() == sceneryLib) {
			// Event on the current scenery library
			LibraryElement oldElt = (LibraryElement) evt.getOldValue();
			LibraryElement newElt = (LibraryElement) evt.getNewValue();
			// A null new value means removal; any non-null new value is treated as an insertion.
			if (newElt == null && oldElt != null && oldElt instanceof ModelLibraryElement) {
				// Element deleted
				removeModelFromScenery((ModelLibraryElement) oldElt);
			}
			else if (newElt != null && newElt instanceof ModelLibraryElement) {
				// Element inserted
				addModelToScenery((ModelLibraryElement) newElt);
			}
		}
	}
	
	
	/**
	 * Remove a model data from the current scenery if set
	 * @param libElt
	 */
	private void removeModelFromScenery(ModelLibraryElement libElt) {
		if (currentScenery == null) return;
		// Only elements flagged as added to the scenery are removed, and only the first model with
		// a matching GUID.
		if (!libElt.isAddedToScenery()) return;
		Iterator<ModelData> itMd = currentScenery.getModels().iterator();
		while (itMd.hasNext()) {
			ModelData md = itMd.next();
			if (md.getGuid().equals(libElt.getGUID())) {
				itMd.remove();
				return;
			}
		}
	}
	
	/**
	 * Add a model data to the current scenery if set
	 * @param libElt
	 */
	private void addModelToScenery(ModelLibraryElement libElt) {
	    if (currentScenery == null) return;
        // The flag prevents the same library element from adding its model data to the scenery
        // twice.
        if (libElt.isAddedToScenery()) return;
        ModelData md = new ExternalModelData(libElt.getModelData(), libElt.getOriginFileName(), libElt.getGUID());
		currentScenery.getModels().add(md);
		libElt.setAddedToScenery(true);
	}
	
	/**
	 * Resolve all library objects of a scenery.
	 * @param ss
	 */
	public void resolveScenery(Scenery ss) {
		if (ss == null) return;
		for (SceneryElement se : ss.getObjects()) {
			if (se instanceof LibraryObject) {
				LibraryObject lo = (LibraryObject)se;
				checkObject(lo);
			}
		}
	}
	
	
}
