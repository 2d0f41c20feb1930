/*
 * Shared string names for configuration sections and keys, looked up through the global Config. A
 * section name combined with a key identifies one stored setting. Changing any string here makes
 * the program read and write a different entry.
 */
package valrarel.whisplacer;

 /**
  * Strings used across all WhisPlacer classes.
  * 
  */
public interface ConfigConstants {
    // config sections
    public static final String SECTION_FORMAT     = "format";         //$NON-NLS-1$
    public static final String SECTION_RENDER     = "render";         //$NON-NLS-1$
    public static final String SECTION_FILES      = "files";          //$NON-NLS-1$
    public static final String SECTION_BACKGROUND = "background";     //$NON-NLS-1$
    
    public static final String SECTION_SIMCONNECT = "simconnect";     //$NON-NLS-1$
    
    /**
     * AbstractAddAction reads KEY_ONESHOTADD from this section.
     */
    public static final String SECTION_INTERFACE  = "interface";      //$NON-NLS-1$
    
    // config keys
    public static final String KEY_COORDINATE     = "coordinates";    //$NON-NLS-1$
    public static final String KEY_LABELS         = "draw_labels";      //$NON-NLS-1$
    public static final String KEY_THUMBNAILS     = "draw_thumbnails";  //$NON-NLS-1$
    public static final String KEY_LABEL_MIN_SIZE = "labels_min_size";  //$NON-NLS-1$
    
    public static final String KEY_USE_OPENGL_GB_PREVIEW     = "genericbuilding_3dpreview";       //$NON-NLS-1$
    
    public static final String KEY_PATH_BGLCOMP   = "bglcomp";          //$NON-NLS-1$
    public static final String KEY_PATH_FSX       = "fsx_dir";          //$NON-NLS-1$
    public static final String KEY_DO_BACKUP      = "backup";           //$NON-NLS-1$
    public static final String KEY_BACKUP_FILE_EXT = "backup_ext";      //$NON-NLS-1$
    
    public static final String KEY_TILE_CACHE_DIR = "cache_dir";        //$NON-NLS-1$
    public static final String KEY_PHOTO_SERVICE_URL = "service_url";   //$NON-NLS-1$
    public static final String KEY_USER_AGENT     = "user_agent";       //$NON-NLS-1$
    public static final String KEY_REFERER        = "referer";          //$NON-NLS-1$
    public static final String KEY_PARALLEL_CONNECTIONS  = "connections"; //$NON-NLS-1$
    public static final String KEY_PHOTO_SERVICE_SERVERS = "servers";     //$NON-NLS-1$
    public static final String KEY_PHOTO_SERVICE_ENABLED = "enabled";
    
    public static final String KEY_AUTO_CONFIG    = "local";
    
    public static final String KEY_FSX_HOST       = "host";
    public static final String KEY_FSX_PORT       = "port";
    public static final String KEY_DISABLE_THUMBS = "disable_thumbs_on_connect";
    
    /**
     * Boolean, true when missing; while it is set, every add tool turns itself off after one
     * placement.
     */
    public static final String KEY_ONESHOTADD     = "oneshot_add";
    public static final String KEY_RENICE_FS      = "nice_fs";
    public static final String KEY_GEOMETRY       = "geometry";
    public static final String KEY_TIPS_ON_STARTUP = "tips_on_startup";
    
    
}
