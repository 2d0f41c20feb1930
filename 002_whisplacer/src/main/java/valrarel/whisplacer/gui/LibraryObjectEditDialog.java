/*
 * Edit dialog for a library object that stacks three editors: the generic scenery-object editor,
 * the library object editor and the attached-object link editor. init fills all three from the
 * object and ok saves all three back. Cancel rolls back only the scenery-object editor.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryBrowser;
import valrarel.whisplacer.scenery.LibraryObject;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Object Properties displays, composed of a
 * {@link SceneryObjectEdit} and a {@link LibraryObjectEdit}
 * 
 */
class LibraryObjectEditDialog extends EditDialog<LibraryObject> implements ChangeListener {


	private SceneryObjectEdit soe;
	private LibraryObjectEdit loe;
	private AttachedObjectLink aoe;
	private final Library libRoot;
	private final LibraryBrowser libBrowser;
	
	/**
	 * Creates a new edit dialog for library objects
	 */
	LibraryObjectEditDialog(SceneryMapModel mapModel, Library l, LibraryBrowser libBrowser) {
		super(mapModel);
		libRoot = l;
		this.libBrowser = libBrowser;
		// Called only after libRoot and libBrowser are assigned, because getComponent passes both
		// to the library and attached-object editors.
		buildComponents(Messages.getString("EditObjectPropertiesAdapter.7")); //$NON-NLS-1$
	}
	
	@Override
	JComponent getComponent() {
		JPanel jp = new JPanel(new BorderLayout());
		soe = new SceneryObjectEdit();
		jp.add(soe, BorderLayout.WEST);
		loe = new LibraryObjectEdit(libRoot, libBrowser);
		jp.add(loe, BorderLayout.CENTER);
		aoe = new AttachedObjectLink(libRoot, libBrowser);
		jp.add(aoe, BorderLayout.SOUTH);
		// The scenery-object editor gets the map model; the other two editors are not given it.
		soe.setMapModel(mapModel);

		return jp;
	}
	
	@Override
	protected void ok() {
		// simply save values
		soe.saveValuesTo(object);
		// Saves in order: scenery-object fields first, then library fields, then the attachment
		// link.
		loe.saveValuesTo(object);
		aoe.saveValuesTo(object);
	}
	
	@Override
	protected void cancelled() {
		super.cancelled();
		// Only the scenery-object editor is rolled back. The other editors write to the object
		// only in ok.
		soe.rollbackValues(object);
	}
	
	@Override
	protected void init(LibraryObject obj) {
		super.init(obj);
		
		soe.fillValuesFrom(obj);
		
		loe.fillValuesFrom(obj);
		aoe.fillValuesFrom(obj);
	}

	/*
	 *  (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */	
	public void stateChanged(ChangeEvent e) {
		// Each change notification triggers a view update for the edited object.
		mapModel.objectViewUpdated(object);
	}

}
