/*
 * Builds and runs the main editor window. It loads the object library, creates the scenery model,
 * the map that shows it and its renderer, and wires the editing, library, simulator-link and view
 * actions into a menu bar and toolbar. It also binds the status fields and checkboxes to map
 * events, action properties and configuration keys. Construction order matters: the library comes
 * first because map adapters and tools take it, the map and model come before the actions that
 * edit them, and the actions must exist before the menus and toolbar refer to them. The file
 * manager acts as the hub for document changes: many components subscribe to its property changes,
 * so a new file, a new name or an unsaved state reaches the title, the undo history, the clipboard
 * and the tools. After construction, show() makes the frame visible and openFile hands a file to
 * the file manager.
 */
package valrarel.whisplacer;

import valrarel.whisplacer.fspreview.LibraryMaintenanceAction;
import valrarel.whisplacer.fspreview.LibraryObjectTracker;
import valrarel.whisplacer.gui.CompatObjectReport;
import valrarel.whisplacer.gui.EditObjectPropertiesAdapter;
import valrarel.whisplacer.gui.ExclusionRectangleResizeAdapter;
import valrarel.whisplacer.gui.GoToPositionAction;
import valrarel.whisplacer.gui.ShowFSXTerrainCoordinates;
import valrarel.whisplacer.gui.TriggerResizeAdapter;
import valrarel.whisplacer.gui.refactorytools.AddObjectsLineAction;
import valrarel.whisplacer.gui.refactorytools.AddObjectsPolyAction;
import valrarel.whisplacer.gui.refactorytools.SearchAndReplace;
import valrarel.whisplacer.library.ChangeThumbnailAction;
import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryBrowser;
import valrarel.whisplacer.library.LibraryManager;
import valrarel.whisplacer.library.LibraryResolver;
import valrarel.whisplacer.library.MakeLibraryDBWizard;
import valrarel.whisplacer.library.Thumbfactory;
import valrarel.whisplacer.map.GridRenderer;
import valrarel.whisplacer.map.ObjectMoveAdapter;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.map.ZoomAction;
import valrarel.whisplacer.map.ZoomInAction;
import valrarel.whisplacer.map.ZoomOutAction;
import valrarel.whisplacer.map.bg.FSXPBackgroundManager;
import valrarel.whisplacer.map.bg.TileDownloaderManager;
import valrarel.whisplacer.render.BaseRenderer;
import valrarel.whisplacer.render.GoToObjectsCenter;
import valrarel.whisplacer.render.ObjectRotateAdapter;
import valrarel.whisplacer.render.SceneryRenderer;
import valrarel.whisplacer.scenery.Scenery;
import valrarel.whisplacer.simconnect.AddObjectByKeyPress;
import valrarel.whisplacer.simconnect.ConnectAction;
import valrarel.whisplacer.simconnect.ConnectParametersConfig;
import valrarel.whisplacer.simconnect.GoToUserPositionAction;
import valrarel.whisplacer.simconnect.LockToMapPositionAction;
import valrarel.whisplacer.simconnect.SimConnectStub;
import valrarel.whisplacer.simconnect.UserPosDraw;
import valrarel.whisplacer.utils.ConfigEditor;
import valrarel.whisplacer.utils.DefaultAction;
import valrarel.whisplacer.utils.Log;
import valrarel.whisplacer.utils.Platform;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.conf.ConfigChangeListener;
import org.dorlevik.geography.FormatLatLon;
import org.dorlevik.gui.SplashWindow;
import org.dorlevik.gui.undo.UndoManager;
import org.dorlevik.gui.undo.UndoStateListener;

/**
 * Owns the main frame and keeps one reference to each action, adapter and manager, so that menus,
 * toolbar and listeners built in separate init methods can share them. Several fields stay null
 * until their init method runs, so the order of calls in the constructor and in initGUI decides
 * what each step may use.
 */
public class Whisplacer {

    private JFrame frame;
    private WorldMap map;

    private JTextField statusText;
    private JTextField posText;
    private JTextField rotationText;
    private JTextField zoomText;

    private UndoManager undo;
    private FileManager fileActions;
    private UndoAction undoAction;
    private ClipBoardActions clipBoard;
    private AbstractAddAction addLibObjectAction;
    private AbstractAddAction addEffectAction;
    private AbstractAddAction addBeaconAction;
    private AbstractAddAction addWindsockAction;
    private AbstractAddAction addExclusionAction;
    private AbstractAddAction addFuelTriggerAction;
    private AbstractAddAction addWeatherTriggerAction;
    private AbstractAddAction addGenericBuildingAction;
    private DeleteAction delAction;
    private LibraryManager libManager;
    private LibraryBrowser libBrowser;
    private EditObjectPropertiesAdapter editObjectAdapter;
    private SearchAndReplace searchAndReplace;
    private AddObjectsLineAction addLineAction;
    private AddObjectsPolyAction addPolyAction;
    private CompatObjectReport compatObjectReport;
    private LibraryMaintenanceAction exportObjectsAction;
    private SimConnectStub simConnectStub;
    private LibraryObjectTracker libObjectTracker;
    private ConnectAction connectAction;
    private ConnectParametersConfig connectParametersAction;
    private LockToMapPositionAction lockToMapPositionAction;
    private ChangeThumbnailAction changeThumbnailAction;
    private GoToObjectsCenter gotoCenterAction;
    private ShowFSXTerrainCoordinates showTerrainCoordinates;
    private GoToPositionAction gotoPositionAction;
    private ZoomAction zoomInAction;
    private ZoomAction zoomOutAction;
    private AboutAction aboutAction;
    private ConfigEditor configEditor;
    private GridRenderer grid;
    private FSXPBackgroundManager fsxpBgAction;
    private TileDownloaderManager tileBgAction;
    /**
     * The one scenery model shared by the map, file manager, clipboard, delete, add, search and
     * tracking tools, so that they all work on the same document.
     */
    private SceneryMapModel mapModel;
    private SceneryRenderer mapRenderer;

    /**
     * Root of the object library read from library.db at start-up. The shutdown hook writes this
     * same object back, so changes made through any holder of it are saved.
     */
    private Library libraryRoot;
    private LibraryResolver libResolver;

    private Config config;

    private Log log = Log.getLog();

    /**
     * Fixed English symbols make the decimal separator a dot under any default locale. For
     * example, 12.5 formats as "12.5" with DECFMT_1, "12.50" with DECFMT_2 and "12.500000" with
     * DECFMT_6.
     */
    static DecimalFormat DECFMT_1 = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH)); //$NON-NLS-1$
    static DecimalFormat DECFMT_2 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH)); //$NON-NLS-1$
    static DecimalFormat DECFMT_6 = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.ENGLISH)); //$NON-NLS-1$
    /**
     * Latitude and longitude formatters for the status bar. They are set in initStatusBar and
     * replaced whenever format/coordinates changes, so readers must allow for null before that.
     */
    private Format latFormat;
    private Format lonFormat;
	
	/**
	 * The library must exist before initGUI because the map adapters and tools take libraryRoot.
	 * checkFirstRun comes last so that its dialogs can be parented to the finished frame. The
	 * frame is not shown here; callers use show().
	 */
	public Whisplacer(SplashWindow splashWindow) {
		config = Config.getGlobalConfig();
        initLibrary();
		initGUI();
		
		// With a splash window, it is closed when the main frame first opens, unless checkFirstRun
		// has already closed it to show a dialog.
		if( splashWindow != null ) {
			frame.addWindowListener( new WindowAdapter() {
	            @Override
	            public void windowOpened(WindowEvent e) {
	                splashWindow.close(200);
	            }
	        });
		}
		
		
		checkFirstRun(splashWindow);
	}
	
    /**
     * Loads the library, registers the save-on-exit hook, and builds the library manager, browser
     * and thumbnail factory that later steps hand to the map and tools.
     */
    private void initLibrary() {
        libraryRoot = Library.readLibrary("library.db"); //$NON-NLS-1$

        // The hook writes the library back on any normal JVM exit, including the exit action run
        // when the main frame is closed. A failed save is only logged.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                try {
                    log.log(Log.LIBRARY, "Saving library"); //$NON-NLS-1$
                    libraryRoot.save("library.db"); //$NON-NLS-1$
                } catch (IOException e) {
                    log.log(Log.LIBRARY, Messages.getString("Whisplacer.0") + e.getMessage()); //$NON-NLS-1$
                }
            }
        });
        libManager = new LibraryManager(frame, config, libraryRoot);
        // The browser uses the manager's tree model, so both show the same library tree.
        libBrowser = new LibraryBrowser(libManager.getLibaryTreeModel());
        // The factory is set up statically here; checkFirstRun later asks it for the thumbnail
        // path, so this call must run before that check.
        Thumbfactory.initFactory(libraryRoot, config);
    }
    
    /**
     * initMap runs before initActions because the actions take map, mapModel, editObjectAdapter
     * and libResolver from it. Menus and toolbar come after initActions because they only refer to
     * actions that already exist.
     */
    private void initGUI() {
        frame = new JFrame("Whisplacer"); //$NON-NLS-1$
        // Clicking the window's close button does nothing by itself; the frame is neither hidden
        // nor disposed unless another listener acts.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // fileActions is still null here, so updateWindowTitle falls back to the plain title
        // through its null checks.
        updateWindowTitle();
        
        final JPanel mainPanel = new JPanel( new BorderLayout() );
        
        // One undo manager is shared by the map adapters, clipboard, delete and add actions and
        // the undo menu entry, so all edits go into a single history.
        undo = new UndoManager();
        initMap(mainPanel);

        // This size only affects pack(); initWindowPlacement sets the real size right after.
        mainPanel.setPreferredSize( new Dimension(1024,600) );
        
        initActions();
        initStatusBar(mainPanel);
        initMenubar();
        initToolbar(mainPanel);
        
        frame.setContentPane( mainPanel );
        
        frame.pack();
        // Must come after pack(), or packing would overwrite the stored size and position.
        initWindowPlacement();
    }
    
    /**
     * Creates all actions and tools and subscribes each document-aware one to the file manager, so
     * that a change of open file, file name or save state reaches it.
     */
    private void initActions() {
        aboutAction = new AboutAction();
        configEditor = new ConfigEditor(frame, config);
        fileActions = new FileManager(frame, config, mapModel);
        fileActions.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Listeners receive every file-manager property change; the title updater filters
                // by property name itself.
                updateWindowTitle(evt);               
                // A new document clears the undo history, so undo cannot replay edits that
                // belonged to the previous scenery.
                if( evt.getPropertyName().equals("File") ) { //$NON-NLS-1$
                    undo.clear();
                }
            }
        });
        fileActions.addPropertyChangeListener(libResolver);
        fileActions.addPropertyChangeListener(editObjectAdapter);
        undoAction = new UndoAction();
        clipBoard = new ClipBoardActions(mapModel, map, undo);
        fileActions.addPropertyChangeListener(clipBoard);
        
        // Add actions
        addLibObjectAction = new LibraryObjectAddAction(map, mapModel, undo, libraryRoot);
        addEffectAction = new EffectAddAction(map, mapModel, undo);
        addWindsockAction = new WindsockAddAction(map, mapModel, undo);
        addBeaconAction = new BeaconAddAction(map, mapModel, undo);
        addExclusionAction = new ExclusionAddAction(map, mapModel, undo);
        addFuelTriggerAction = new FuelTriggerAddAction(map, mapModel, undo);
        addWeatherTriggerAction = new WeatherTriggerAddAction(map, mapModel, undo);
        addGenericBuildingAction = new GenericBuildingAddAction(map, mapModel, undo);
        
        delAction = new DeleteAction(mapModel, map, undo);
        fileActions.addPropertyChangeListener(delAction);
        
        // Object placement and search tools
        addLineAction = new AddObjectsLineAction(frame, map, mapModel, config, undo, libBrowser);
        addPolyAction = new AddObjectsPolyAction(frame, map, mapModel, config, undo, libBrowser);
        searchAndReplace = new SearchAndReplace(mapModel, map, frame, config, libraryRoot, libBrowser);
        
        fileActions.addPropertyChangeListener(addLineAction);
        fileActions.addPropertyChangeListener(addPolyAction);
        fileActions.addPropertyChangeListener(searchAndReplace);
        
        compatObjectReport = new CompatObjectReport(libraryRoot, fileActions);
        
        // Coordinate window actions
        gotoCenterAction = new GoToObjectsCenter(map, mapModel, fileActions);
        gotoPositionAction = new GoToPositionAction(map, config, frame);
        showTerrainCoordinates = new ShowFSXTerrainCoordinates(map);

        // Zoom
        zoomInAction = new ZoomInAction(map);
        zoomOutAction = new ZoomOutAction(map);
        
        // Library maintenance
        exportObjectsAction = new LibraryMaintenanceAction(frame, libraryRoot);
        
        // SimConnect
        simConnectStub = new SimConnectStub(config);
        
        // Neither this object nor UserPosDraw below is kept in a field, so whatever they do has to
        // be wired up by their constructors.
        new AddObjectByKeyPress(simConnectStub, config, addLibObjectAction, fileActions);
        
        connectAction = new ConnectAction(simConnectStub);
        connectParametersAction = new ConnectParametersConfig(frame, config);
        libObjectTracker = new LibraryObjectTracker(simConnectStub, mapModel);
        changeThumbnailAction = new ChangeThumbnailAction(libraryRoot, map, simConnectStub);
        new UserPosDraw(map, simConnectStub);
        lockToMapPositionAction = new LockToMapPositionAction(simConnectStub, map);
    }
    
    /**
     * Builds the bottom row: a wide message field, then position, rotation and zoom read-outs
     * separated by glue. It also hooks the log and the coordinate-format setting into them.
     */
    private void initStatusBar( JPanel mainPanel ) {
        final JPanel statusBar = new JPanel();
        statusBar.setLayout( new BoxLayout(statusBar, BoxLayout.LINE_AXIS) );
        mainPanel.add( statusBar, BorderLayout.SOUTH );
        
        statusText = createStatusTextField(70);
        statusBar.add(statusText);
        statusBar.add( Box.createHorizontalGlue() );
        posText = createStatusTextField(25);
        statusBar.add(posText);
        statusBar.add( Box.createHorizontalGlue() );
        rotationText = createStatusTextField(10);
        statusBar.add(rotationText);
        statusBar.add( Box.createHorizontalGlue() );
        zoomText = createStatusTextField(15);
        statusBar.add(zoomText);
        statusBar.add( Box.createHorizontalGlue() );
        
        // Fills the rotation field once now, because the map listeners registered in initMap
        // return early while these fields are still null.
        updateMapRotationInformations( "Rotation" ); //$NON-NLS-1$

        // Mirrors log records into the message field. Only STATUS and SIMCONNECT levels are shown,
        // each replacing the previous text.
        log.addHandler( new Handler() {

            @Override
            public void close() throws SecurityException {
            }

            @Override
            public void flush() {
            }

            @Override
            public void publish(LogRecord record) {
                if( record.getLevel().equals(Log.STATUS) ) {
                    statusText.setText( record.getMessage() );
                }
                if( record.getLevel().equals(Log.SIMCONNECT) ) {
                    statusText.setText( record.getMessage() );
                }
            }
            
        });

        // Reads the coordinate display style from format/coordinates, with DECIMAL as the
        // fallback.
        FormatLatLon.FormatType formatType = (FormatLatLon.FormatType) config.getEnumOrSet( "format", "coordinates",  FormatLatLon.FormatType.DECIMAL ); //$NON-NLS-1$ //$NON-NLS-2$
        latFormat = FormatLatLon.getLatitudeFormatter( formatType );
        lonFormat = FormatLatLon.getLongitudeFormatter( formatType );

        config.addConfigChangeListener( new ConfigChangeListener() {
            public void configChange( ConfigChangeEvent e ) {
                // Only this one key rebuilds the formatters, and the new value is read from the
                // event's source config.
                if( e.getSection().equals("format") && e.getKey().equals("coordinates") ) { //$NON-NLS-1$ //$NON-NLS-2$
                    FormatLatLon.FormatType formatType = (FormatLatLon.FormatType) e.getSource().getEnum( "format", "coordinates",  FormatLatLon.FormatType.DECIMAL ); //$NON-NLS-1$ //$NON-NLS-2$
                    latFormat = FormatLatLon.getLatitudeFormatter( formatType );
                    lonFormat = FormatLatLon.getLongitudeFormatter( formatType );
                }
            }

        } );
    }
    
    /**
     * Read-only etched field, sized in columns, used for all four status read-outs.
     */
    private JTextField createStatusTextField( int columns ) {
        JTextField jtf = new JTextField( columns );
        jtf.setBorder( BorderFactory.createEtchedBorder() );
        jtf.setEditable( false );
        return jtf;
    }
    
    /**
     * Creates the model, the map that displays it and the renderer. It then attaches listeners,
     * edit adapters, background managers, the grid and the library resolver, and places the map in
     * the centre.
     */
    private void initMap(JPanel mainPanel) {
        mapModel = new SceneryMapModel();
        map = new WorldMap(mapModel);
        mapRenderer = new SceneryRenderer(config);
        map.setRenderer(mapRenderer);

        // Both dragging and plain movement update the cursor position read-out.
        map.addMouseMotionListener( new MouseMotionListener() {
            public void mouseDragged( MouseEvent e ) {
                updateStatusPosition(e);
            }
            public void mouseMoved( MouseEvent e ) {
                updateStatusPosition(e);
            }
        } );
        
        // Forwards every map property change by name; updateMapRotationInformations acts only on
        // "Rotation" and "Scale".
        map.addPropertyChangeListener( new PropertyChangeListener() {

            public void propertyChange( PropertyChangeEvent evt ) {
                updateMapRotationInformations( evt.getPropertyName() );
            }
            
        } );
        // Resizing an ancestor changes the map width, and the zoom read-out depends on that width,
        // so it is recomputed as if the scale had changed.
        map.addHierarchyBoundsListener( new HierarchyBoundsListener() {

            public void ancestorMoved( HierarchyEvent e ) {
            }

            public void ancestorResized( HierarchyEvent e ) {
                updateMapRotationInformations( "Scale" ); //$NON-NLS-1$
            }
            
        } );

        // These adapters are not stored; each gets the map, and the undo manager where needed, in
        // its constructor.
        new ExclusionRectangleResizeAdapter(map, undo, mapModel);
        new TriggerResizeAdapter(map, undo, mapModel);
        new ObjectRotateAdapter(map, undo);
        new ObjectMoveAdapter(map, undo);
        
        // The aerial photos are drawn first, so the user's background images lie on top.
        tileBgAction = new TileDownloaderManager(map, config);
        fsxpBgAction = new FSXPBackgroundManager(map, config, frame);
        
        // The grid is kept in a field because the view menu reads and changes its auto-scale and
        // QMID level.
        grid = new GridRenderer(map, config);
        
        editObjectAdapter = new EditObjectPropertiesAdapter( map, libraryRoot, libBrowser );
        // The same adapter also supplies the edit menu entry and subscribes to the file manager in
        // initActions.
        map.addMouseListener( editObjectAdapter );

        // Built here, before initActions, because the file manager subscribes it there.
        libResolver = new LibraryResolver( mapModel, libraryRoot );

        mainPanel.add(map, BorderLayout.CENTER);
    }
    
    /**
     * Builds six top-level menus, each filled with actions created in initActions. A menu item and
     * a toolbar button built from the same action share its enabled state and name.
     */
    private void initMenubar() {
        JMenuBar jmb = new JMenuBar();
        jmb.setFocusable(true);
        frame.setJMenuBar(jmb);
        JMenu jm = new JMenu(Messages.getString("Whisplacer.22")); //$NON-NLS-1$
        jmb.add(jm);
        jm.add( new JMenuItem( fileActions.getNewAction() ) );
        jm.add( new JMenuItem( fileActions.getOpenAction() ) );
        jm.add( new JMenuItem( fileActions.getSaveAction() ) );
        jm.add( new JMenuItem( fileActions.getSaveAsAction() ) );
        jm.add( new JMenuItem( fileActions.getCloseAction() ) );
        jm.addSeparator();
        jm.add( new JMenuItem( fileActions.getManualCompileAction() ) );
        jm.addSeparator();
        // Recent-file entries come as ready-made items from the file manager and are placed
        // between separators.
        JMenuItem[] lruItems = fileActions.getLRUItems();
        for( JMenuItem jmi : lruItems ) {
            jm.add( jmi );
        }
        jm.addSeparator();
        jm.add( new JMenuItem( fileActions.getExitAction() ) );
        
        jm = new JMenu(Messages.getString("Whisplacer.23")); //$NON-NLS-1$
        jmb.add(jm);

        jm.add( new JMenuItem( undoAction ) );
        jm.addSeparator();
        jm.add( new JMenuItem( clipBoard.getCutAction() ) );
        jm.add( new JMenuItem( clipBoard.getCopyAction() ) );
        jm.add( new JMenuItem( clipBoard.getPasteAction() ) );
        jm.add( new JMenuItem( delAction ) );
        jm.add( new JMenuItem( editObjectAdapter.getEditAction() ) );
        jm.addSeparator();
        // The menu uses each add action's one-shot variant, while the toolbar toggles the action
        // itself through its Activated property.
        jm.add( new JMenuItem( addLibObjectAction.getOneShotAction() ) );
        jm.add( new JMenuItem( addBeaconAction.getOneShotAction() ) );
        jm.add( new JMenuItem( addWindsockAction.getOneShotAction() ) );
        jm.add( new JMenuItem( addEffectAction.getOneShotAction() ) );
        jm.add( new JMenuItem( addExclusionAction.getOneShotAction() ) );
        jm.add( new JMenuItem( addFuelTriggerAction.getOneShotAction() ) );
        jm.add( new JMenuItem( addWeatherTriggerAction.getOneShotAction() ) );
        jm.add( new JMenuItem( addGenericBuildingAction.getOneShotAction() ) );

        jm = new JMenu(Messages.getString("Whisplacer.74")); //$NON-NLS-1$
        jmb.add(jm);

        jm.add( new JMenuItem( libManager ) );
        jm.add( new JMenuItem( libBrowser.getBrowseLibraryAction() ) );
        jm.addSeparator();
        jm.add( new JMenuItem( compatObjectReport ) );
        jm.add( new JMenuItem( searchAndReplace ) );
        jm.addSeparator();
        jm.add( new JMenuItem( addLineAction ) );
        jm.add( new JMenuItem( addPolyAction ) );

        jm = new JMenu(Messages.getString("Whisplacer.24")); //$NON-NLS-1$
        jmb.add(jm);
        
        JMenu subMenu1;
        subMenu1 = new JMenu(Messages.getString("Whisplacer.25")); //$NON-NLS-1$
        jm.add( subMenu1 );
        // subMenu1 is reused further down for the layers submenu.
        subMenu1.add( connectAction );
        subMenu1.add( connectParametersAction );
        jm.add( new GoToUserPositionAction(simConnectStub, map) );
        // Lock, thumbnail capture and library preview appear as checkboxes kept in step with a
        // Boolean property of their action.
        jm.add( makeCheckboxItem( lockToMapPositionAction, "Locked") ); //$NON-NLS-1$
        jm.addSeparator();
        jm.add( makeCheckboxItem( changeThumbnailAction, "Activated") ); //$NON-NLS-1$
        jm.addSeparator();
        jm.add( makeCheckboxItem( libObjectTracker, "LibObjectsPreview") ); //$NON-NLS-1$
        jm.add( exportObjectsAction );

        jm = new JMenu(Messages.getString("Whisplacer.26")); //$NON-NLS-1$
        jmb.add(jm);
        jm.add( makeQmidGridLevelsMenu() );
        jm.addSeparator();
        jm.add( new JMenuItem( gotoPositionAction ) );
        jm.add( new JMenuItem( gotoCenterAction ) );
        jm.add( new JMenuItem( showTerrainCoordinates ) );
        jm.addSeparator();

        // Label and thumbnail drawing are bound directly to render/draw_labels and
        // render/draw_thumbnails, with the single-key accelerators L and T.
        jm.add( makeConfigCheckboxItem("render", "draw_labels", Messages.getString("Whisplacer.68"), "L") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        jm.add( makeConfigCheckboxItem("render", "draw_thumbnails", Messages.getString("Whisplacer.69"), "T") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        subMenu1 = new JMenu( Messages.getString("Whisplacer.67") ); //$NON-NLS-1$
        jm.add( subMenu1 );
        // One checkbox per layer renderer, in the order getRenderers returns them.
        for( BaseRenderer<Object> br : mapRenderer.getRenderers() ) {
            subMenu1.add( makeLayerMenuItem(br) );
        }
        jm.addSeparator();
        jm.add( new JMenuItem( fsxpBgAction ) );
        jm.add( new JMenuItem( tileBgAction ) );
        
        jm = new JMenu(Messages.getString("Whisplacer.4")); //$NON-NLS-1$
        jmb.add(jm);
        jm.add( new JMenuItem(configEditor) );
        jm.add( new JMenuItem(aboutAction) );
    }

    /**
     * Returns a checkbox wrapping the action, whose tick follows the action's actionProp property.
     * The property's new value must be a Boolean; a null or another type fails at the cast or
     * unboxing. Only later changes are tracked here, not the initial tick.
     */
    private JCheckBoxMenuItem makeCheckboxItem( Action action, String actionProp ) {
        final JCheckBoxMenuItem jcbLock = new JCheckBoxMenuItem(action);
        action.addPropertyChangeListener( new PropertyChangeListener() {

            public void propertyChange( PropertyChangeEvent evt ) {
                if( actionProp.equals( evt.getPropertyName() ) ) {
                    boolean lockState = (Boolean) evt.getNewValue();
                    jcbLock.setSelected( lockState );
                }
            }
            
        } );
        return jcbLock;
    }
    
    /**
     * Binds a checkbox and a boolean config key, default false, in both directions. A user click
     * writes the key, and any config change to that key re-reads it. setSelected does not fire
     * action events, so the round trip stops after one step. A null accel leaves the item without
     * a shortcut.
     */
    private JCheckBoxMenuItem makeConfigCheckboxItem( final String section, final String key, String description, String accel ) {
        final JCheckBoxMenuItem jcbLock = new JCheckBoxMenuItem( description );
        jcbLock.setSelected( config.getBoolean(section, key, false) );
        
        config.addConfigChangeListener( new ConfigChangeListener() {
            public void configChange( ConfigChangeEvent e ) {
                if( e.getSection().equals( section ) && e.getKey().equals( key ) ) {
                    jcbLock.setSelected( config.getBoolean(section, key, false) );
                }
            }
        });
        
        if( accel != null ) {
            jcbLock.setAccelerator( KeyStroke.getKeyStroke( accel ) );
        }
        jcbLock.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                config.setBoolean(section, key, jcbLock.isSelected() );
            }
        });
        return jcbLock;
    }
    
    /**
     * Builds a radio-style menu of 21 items. Item 0 means automatic scaling, and items 1 to 20 fix
     * the QMID level at their index plus one, giving levels 2 to 21. For example, choosing the
     * item labelled "7" (index 6) turns auto-scale off, sets level 7 and repaints.
     */
    private JMenu makeQmidGridLevelsMenu() {
        JMenu jm = new JMenu(Messages.getString("Whisplacer.27")); //$NON-NLS-1$
        ButtonGroup bg = new ButtonGroup();
        final JCheckBoxMenuItem[] items = new JCheckBoxMenuItem[21];
        items[0] = new JCheckBoxMenuItem(Messages.getString("Whisplacer.28")); //$NON-NLS-1$
        items[0].setSelected( grid.isAutoScale() );
        jm.add( items[0] );
        bg.add( items[0] );
        // One listener serves every item and finds the item by identity. It reacts to both
        // selection and deselection events.
        ItemListener il = new ItemListener() {
            public void itemStateChanged( ItemEvent e ) {
                Object source = e.getItemSelectable();
                if( items[0] == source ) {
                    grid.setAutoScale( true );
                    map.repaint();
                }
                for( int i = 1; i < items.length; i++ ) {
                    if( items[i] == source ) {
                        grid.setAutoScale( false );
                        grid.setCurrentQmid( i + 1 );
                        map.repaint();
                    }
                }
            }
        };
        items[0].addItemListener( il );
        // Read once when the menu is built. In auto mode no numbered item is ticked, only item 0.
        int curLevel = grid.getCurrentQmid();
        for( int i = 1; i < items.length; i++ ) {
            items[i] = new JCheckBoxMenuItem( "" + ( i + 1 ) ); //$NON-NLS-1$
            if( !grid.isAutoScale() && curLevel == i + 1 ) {
                items[i].setSelected( true );
            } else {
                items[i].setSelected( false );
                
            }
            items[i].addItemListener( il );
            bg.add( items[i] );
            jm.add( items[i] );
        }
        return jm;
    }
    
    /**
     * Checkbox for one layer. The tick starts from isLayerEnabled and is re-read, with a repaint,
     * whenever the layer's action reports a "DrawLayer" change; the event's value itself is
     * ignored.
     */
    private JCheckBoxMenuItem makeLayerMenuItem( final BaseRenderer<Object> br ) {
        Action action = br.getAction();
        final JCheckBoxMenuItem jcb = new JCheckBoxMenuItem( br.getAction() );
        jcb.setSelected( br.isLayerEnabled() );
        action.addPropertyChangeListener( new PropertyChangeListener() {
            public void propertyChange( PropertyChangeEvent evt ) {
                if( "DrawLayer".equals( evt.getPropertyName() ) ) { //$NON-NLS-1$
                    jcb.setSelected( br.isLayerEnabled() );
                    map.repaint();
                }
            }
        });
        return jcb;
    }

    /**
     * Toolbar: file buttons, then a group of exclusive toggles for the pointer and each add tool,
     * then the line and polygon tools, the simulator link and the navigation buttons.
     */
    private void initToolbar( JPanel mainPanel ) {
        JToolBar toolBar = new JToolBar();
        mainPanel.add(toolBar, BorderLayout.NORTH);
        
        toolBar.add( fileActions.getNewAction() );
        toolBar.add( fileActions.getOpenAction() );
        toolBar.add( fileActions.getSaveAction() );
        toolBar.add( fileActions.getSaveAsAction() );
        toolBar.addSeparator();
        toolBar.add( fileActions.getManualCompileAction() );

        toolBar.addSeparator();

        // The group lets at most one add tool be armed, and the pointer button is the neutral
        // choice it falls back to.
        ButtonGroup bg = new ButtonGroup();
        String prop = "Activated"; //$NON-NLS-1$
        
        // The pointer button starts selected, so no add tool is active at start-up.
        JToggleButton noActionButton = makeNoActionButton(bg);
        toolBar.add(noActionButton);
        toolBar.add( makeAddButton( bg, addLibObjectAction, prop, noActionButton.getModel() ) );
        toolBar.add( makeAddButton( bg, addBeaconAction, prop, noActionButton.getModel() ) );
        toolBar.add( makeAddButton( bg, addWindsockAction, prop, noActionButton.getModel() ) );
        toolBar.add( makeAddButton( bg, addEffectAction, prop, noActionButton.getModel() ) );
        toolBar.add( makeAddButton( bg, addExclusionAction, prop, noActionButton.getModel() ) );
        toolBar.add( makeAddButton( bg, addFuelTriggerAction, prop, noActionButton.getModel() ) );
        toolBar.add( makeAddButton( bg, addWeatherTriggerAction, prop, noActionButton.getModel() ) );
        toolBar.add( makeAddButton( bg, addGenericBuildingAction, prop, noActionButton.getModel() ) );
        
        toolBar.addSeparator();
        toolBar.add( addLineAction );
        toolBar.add( addPolyAction );
        
        toolBar.addSeparator();
        toolBar.add( connectAction );
        toolBar.add( libObjectTracker );

        toolBar.addSeparator();
        toolBar.add( gotoCenterAction );
        toolBar.add( zoomInAction );
        toolBar.add( zoomOutAction );
        toolBar.add( gotoPositionAction );
    }

    /**
     * Icon-only toggle with no action of its own; the action listeners added to its model by each
     * makeAddButton call do the work of disarming tools.
     */
    private JToggleButton makeNoActionButton( ButtonGroup bg ) {
        JToggleButton but = new JToggleButton( getIcon("mouse16.gif") ); //$NON-NLS-1$
        but.setSelected(true);
        but.setText(""); //$NON-NLS-1$
        bg.add( but );
        but.setToolTipText( Messages.getString("Whisplacer.32") ); //$NON-NLS-1$
        but.setEnabled(true);
        return but;
    }
    
    /**
     * Binds a toolbar toggle to an add action in both directions. Pressing the toggle arms or
     * disarms the action through setActivated. When the action reports prop as false, the group
     * selects the pointer button so this toggle pops out. A click on the pointer button disarms
     * this action.
     */
    private JToggleButton makeAddButton( final ButtonGroup bg, final AbstractAddAction action, final String prop, final ButtonModel clearButtonModel ) {
        final JToggleButton but = new JToggleButton( action );
        but.setText(""); //$NON-NLS-1$
        action.addPropertyChangeListener( new PropertyChangeListener() {

            public void propertyChange( PropertyChangeEvent evt ) {
                if( evt.getPropertyName().equals( prop ) ) {
                    boolean b = (Boolean)evt.getNewValue();
                    but.setSelected(b);
                    if( !b ) {
                        bg.setSelected( clearButtonModel, true );
                    }
                }
            }
            
        });
        but.addItemListener( new ItemListener() {

            public void itemStateChanged( ItemEvent e ) {
                int sel = e.getStateChange();
                action.setActivated( sel == ItemEvent.SELECTED );
            }
            
        });
        clearButtonModel.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                action.setActivated( false );
            }
        });
        // Add actions get file-manager events only through this line, so an add action left off
        // the toolbar would not receive document changes.
        fileActions.addPropertyChangeListener( action );
        bg.add( but );
        return but;
    }

    /**
     * Restores the window from interface/geometry, stored as "x,y,w,h". A missing value, or one
     * without exactly four parts, gives 0,0 and 1024x768. Parsing stops at the first bad number
     * and keeps what was already parsed: "10,20,abc,800" gives position 10,20 with the default
     * 1024x768 size.
     */
    private void initWindowPlacement() {
        String geometry = config.get("interface", "geometry", null); //$NON-NLS-1$ //$NON-NLS-2$
        int x = 0;
        int y = 0;
        int w = 1024;
        int h = 768;
        if( geometry != null ) {
            String[] parts = geometry.split(","); //$NON-NLS-1$
            if( parts.length == 4 ) {
                try {
                    x = Integer.parseInt(parts[0]);
                    y = Integer.parseInt(parts[1]);
                    w = Integer.parseInt(parts[2]);
                    h = Integer.parseInt(parts[3]);
                } catch( NumberFormatException nfe ) {
                    // Do nothing, values are set
                }
            }
        }
        frame.setLocation(x, y);
        frame.setSize(w, h);
        
        // Each move or resize writes the full geometry string, so the next call of this method
        // finds the last geometry in the config.
        frame.addComponentListener( new ComponentListener() {
            public void componentHidden( ComponentEvent e ) {
            }
            public void componentMoved( ComponentEvent e ) {
                memorizeGeometry();
            }
            public void componentResized( ComponentEvent e ) {
                memorizeGeometry();
            }
            public void componentShown( ComponentEvent e ) {
            }
            private void memorizeGeometry() {
                Point pos = frame.getLocation();
                Dimension d = frame.getSize();
                config.set( "interface", "geometry", pos.x + "," + pos.y + "," + d.width + "," + d.height ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        });
    }
    
    /**
     * Converts the mouse pixel to world coordinates and shows them. The point is read again after
     * worldPosition, so that call must rewrite it in place; x is then formatted as latitude and y
     * as longitude. The null checks cover events that arrive before the status bar and formatters
     * exist.
     */
    private void updateStatusPosition( MouseEvent me ) {
        org.dorlevik.geom.Point2D pt = new org.dorlevik.geom.Point2D( me.getX(), me.getY() );
        map.worldPosition(pt);
        
        if( posText != null && latFormat != null && lonFormat != null ) {
            posText.setText( latFormat.format( pt.x ) + " " + lonFormat.format( pt.y ) ); //$NON-NLS-1$
        }        
    }

    /**
     * Updates the rotation or zoom read-out for the named map property. Any other name is ignored,
     * as are calls made before the status fields exist.
     */
    private void updateMapRotationInformations( String propName ) {
        if( rotationText == null || zoomText == null ) { return; }
        
        if( "Rotation" == propName ) { //$NON-NLS-1$
            // The map rotation is in radians; for example, 0.5236 rad shows as 30.0°.
            double angle = Math.toDegrees( map.getRotation() );
            rotationText.setText( DECFMT_1.format(angle) + "\u00b0" ); //$NON-NLS-1$
        } else if ( "Scale" == propName ) { //$NON-NLS-1$
            double scale = map.getScale();
            
            // Earth radius in metres
            double screenWideSize = 6.378137E06 * ((double)map.getWidth())/scale;
            zoomText.setText( DECFMT_2.format(screenWideSize) + " m" ); //$NON-NLS-1$
        }
        
    }

    /**
     * Only name, dirty-flag and file changes affect the title; other file-manager properties are
     * skipped.
     */
    private void updateWindowTitle(PropertyChangeEvent evt) {
        if( evt.getPropertyName() == "FileName" || evt.getPropertyName() == "NeedSave" || evt.getPropertyName() == "File" ) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            updateWindowTitle();
        }
    }

    /**
     * The title is the base name alone when no scenery is open. Otherwise it adds the file path,
     * or a placeholder message when there is none, in parentheses, with a trailing * when unsaved,
     * e.g. "Whisplacer 0.9 (scenery.xml*)". The null checks let this run before fileActions
     * exists.
     */
    private void updateWindowTitle() {
        String fileName = ""; //$NON-NLS-1$
        Scenery currentScenery = fileActions != null ? fileActions.getCurrentScenery() : null;
        File file = fileActions != null ? fileActions.getFileName() : null;
        boolean needSave = fileActions != null ? fileActions.needSave() : false;
        fileName = file != null ? file.toString() : Messages.getString("Whisplacer.35"); //$NON-NLS-1$
        frame.setTitle( "Whisplacer 0.9" + (currentScenery != null ? " (" + fileName + ")" + (needSave ? "*" : "") : "") ); //$NON-NLS-1$ //$NON-NLS-2$
    }

	/**
	 * Shows the frame, posts a status message that the log handler puts in the status field, and
	 * shows tips unless interface/tips_on_startup is false (default true).
	 */
	public void show() {
		frame.setVisible(true);
		log.log(Log.STATUS, Messages.getString("Whisplacer.12")); //$NON-NLS-1$
        map.setScale(map.getScale()*1.001);  // nudge the scale by 0.1%
        
        if( config.getBoolean("interface", "tips_on_startup", true ) ) { //$NON-NLS-1$ //$NON-NLS-2$
            TipController.showTips( frame );
        }
	}
	
	/**
	 * Delegates to the file manager, which exists only once construction has finished.
	 */
	public void openFile( File toOpen ) {
	    fileActions.openFile( toOpen );
	}

    /**
     * Uses the 16-pixel size.
     */
    static Icon getToolbarIcon(String name) {
        return getToolbarIcon(name, 16);
    }
    
    /**
     * Builds the classpath path from name and size: "general/Undo" at 16 becomes
     * /toolbarButtonGraphics/general/Undo16.gif. It returns null if the resource is missing, so
     * callers may end up with an action that has no icon.
     */
    static Icon getToolbarIcon(String name, int size) {
        URL u = Main.class.getResource("/toolbarButtonGraphics/" + name + size + ".gif"); //$NON-NLS-1$ //$NON-NLS-2$
        if (u != null) {
            return new ImageIcon(u);
        }
        return null;
    }

    /**
     * Resolved by Class.getResource against Main, so a name without a leading slash, such as
     * "mouse16.gif", is looked up in Main's package. Returns null when absent.
     */
    static Icon getIcon(String name) {
        URL u = Main.class.getResource(name);
        if (u != null) {
            return new ImageIcon(u);
        }
        return null;
    }
    
    /**
     * A single edit entry that undoes when possible and otherwise redoes, relabelling itself after
     * every undo-manager change.
     */
    private class UndoAction extends DefaultAction implements UndoStateListener {

        UndoAction() {
            super(Messages.getString("Whisplacer.55"), Messages.getString("Whisplacer.56"), "general/Undo"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            setAccelerator( KeyEvent.VK_Z, KeyEvent.CTRL_MASK );
            // Registers as a listener so the label follows later changes; the updateState call
            // sets the starting state.
            undo.addUndoStateListener(this);
            updateState();
        }
        
        /**
         * Prefers undo; redo runs only when nothing is left to undo.
         */
        public void actionPerformed(ActionEvent e) {
            if( undo.canUndo() ) {
                undo.undo();                
            }
            else if( undo.canRedo() ) {
                undo.redo();                
            }
            updateState();
        }
        public void undoStateChanged( UndoManager source ) {
            updateState();
        }
        /**
         * Enabled when either undo or redo is possible; the label joins the operation's message
         * with the undo manager's display name.
         */
        private void updateState() {
            if( undo.canUndo() ) {
                setEnabled(true);
                setName( Messages.getString("Whisplacer.58") + " " + undo.getDisplayName() ); //$NON-NLS-1$ //$NON-NLS-2$
            } else if( undo.canRedo() ) {
                setEnabled(true);
                setName( Messages.getString("Whisplacer.59") + " " + undo.getDisplayName() ); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                setEnabled(false);
                setName( Messages.getString("Whisplacer.60") ); //$NON-NLS-1$
            }
        }
    }
    
    /**
     * Information dialog listing the build numbers of the bundled libraries.
     */
    private class AboutAction extends AbstractAction {

        AboutAction() {
            super(Messages.getString("Whisplacer.16"), getToolbarIcon("general/About")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        public void actionPerformed(ActionEvent e) {
            JOptionPane.showMessageDialog(frame, 
                    "Whisplacer 0.9" + "\n" +  //$NON-NLS-1$ //$NON-NLS-2$
                    "dorlevik " + org.dorlevik.Version.dorlevikBuildNumber() + "\n" +  //$NON-NLS-1$ //$NON-NLS-2$
                    "fsmdllib " + org.dorlevik.valrarel.mdl.Version.fsMDLlibBuildNumber() + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                    "jsimconnect " + "0.8", //$NON-NLS-1$ //$NON-NLS-2$
                    Messages.getString("Whisplacer.21"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
        }
        
    }
    
    /**
     * Runs three independent start-up checks. Each failing one closes the splash at once so its
     * dialog is not hidden behind it, and all three may appear in turn.
     */
    private void checkFirstRun( SplashWindow splashWindow ) {
        // FSX path
        File fsxPath = Platform.getFSXFolder();
        // A null, missing or non-directory FSX folder only produces an error message; start-up
        // continues.
        if( fsxPath == null || !fsxPath.exists() || !fsxPath.isDirectory() ) {
            if( splashWindow != null && splashWindow.isShowing() ) {
                splashWindow.close(0);
            }  
            JOptionPane.showMessageDialog(frame, 
                    Messages.getString("Whisplacer.75") + Messages.getString("Whisplacer.76"), //$NON-NLS-1$ //$NON-NLS-2$
                    Messages.getString("Whisplacer.77"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
        }
        
        // Library Database
        if( libraryRoot.getContentsMap().size() == 0 ) {
            if( splashWindow != null && splashWindow.isShowing() ) {
                splashWindow.close(0);
            }  
            MakeLibraryDBWizard dbWizard = new MakeLibraryDBWizard( frame, libraryRoot );
            dbWizard.showDialog();
        }
        
        // Thumbnail path
        String thumbsDirStr = Thumbfactory.getCurrentThumbnailPath();
        File thumbsDir = new File(thumbsDirStr);
        // The thumbnail folder must exist and be readable; otherwise only an error message is
        // shown.
        if( !thumbsDir.exists() || !thumbsDir.canRead() ) {
            if( splashWindow != null && splashWindow.isShowing() ) {
                splashWindow.close(0);
            }

            JOptionPane.showMessageDialog( frame, 
                    new JLabel( Messages.getString("Whisplacer.70") + Messages.getString("Whisplacer.71")+ Messages.getString("Whisplacer.72")),  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    Messages.getString("Whisplacer.73"), //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
        }
    }
    
}
