/*
 * A library element that also keeps the MDL model it was built from and the name of its origin
 * file. It carries an added-to-scenery flag, which starts false.
 */
package valrarel.whisplacer.library;

import org.dorlevik.GUID;
import org.dorlevik.valrarel.mdl.MDL;
import org.dorlevik.valrarel.mdl.MDLFormatException;

public class ModelLibraryElement extends LibraryElement {

    private MDL modelData;
    private boolean addedToScenery = false;
    private String originFileName;


    public ModelLibraryElement(String originFileName, MDL m, GUID guessGuid) throws
        MDLFormatException {
        // The superclass receives the same model and guessed GUID and may throw
        // MDLFormatException, so this object's fields are only set once that call succeeds.
        super(m, guessGuid);
        modelData = m;
        setAddedToScenery(false);
        this.originFileName = originFileName;
    }

    public MDL getModelData() {
        return modelData;
    }

    public boolean isAddedToScenery() {
        return addedToScenery;
    }

    public void setAddedToScenery(boolean addedToScenery) {
        this.addedToScenery = addedToScenery;
    }

    public String getOriginFileName() {
        return originFileName;
    }
}
