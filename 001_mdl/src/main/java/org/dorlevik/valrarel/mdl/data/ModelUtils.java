/*
 * Maps section names to typed parsers and caches each parsed result on its section, so later reads
 * and edits share one object. getOrBuildExportedData is the lazy path used by the name and GUID
 * accessors. parseData instead walks the whole section tree once and fills every data section
 * whose name has a parser.
 */
package org.dorlevik.valrarel.mdl.data;

import org.dorlevik.GUID;
import org.dorlevik.valrarel.mdl.MDL;
import org.dorlevik.valrarel.mdl.MDLDataSection;
import org.dorlevik.valrarel.mdl.MDLFormatException;
import org.dorlevik.valrarel.mdl.MDLListSection;
import org.dorlevik.valrarel.mdl.MDLSection;
import org.dorlevik.valrarel.mdl.ParsedData;

public class ModelUtils {

        /**
         * Returns null both when the MDLG section is absent and when it yields no parsed data; a
         * section already holding a parsed object of another type fails the cast with a
         * ClassCastException.
         */
        public static GUID getModelGUID(MDL mdl) throws MDLFormatException {
                MDLSection guidSec = mdl.findSection("MDLG");
                if (guidSec == null) {
                        return null;
                }
                GuidData gd = (GuidData) getOrBuildExportedData(guidSec);
                if (gd != null) {
                        return gd.getGuid();
                } else {
                        return null;
                }
        }

        /**
         * Returns false rather than creating an MDLG section when none exists; on success the new
         * GUID is held in the cached GuidData on that section.
         */
        public static boolean setModelGUID(MDL mdl, GUID g) throws MDLFormatException {
                MDLSection guidSec = mdl.findSection("MDLG");
                if (guidSec == null) {
                        return false;
                }
                GuidData gd = (GuidData) getOrBuildExportedData(guidSec);
                if (gd != null) {
                        gd.setGuid(g);
                        return true;
                } else {
                        return false;
                }
        }

        public static String getModelName(MDL mdl) throws MDLFormatException {
                MDLSection nameSec = mdl.findSection("MDLN");
                if (nameSec == null) {
                        return null;
                }
                NameData d = (NameData) getOrBuildExportedData(nameSec);
                if (d != null) {
                        return d.getName();
                } else {
                        return null;
                }
        }

        /**
         * Like setModelGUID, edits the cached NameData in place and reports false when there is no
         * MDLN section to edit.
         */
        public static boolean setModelName(MDL mdl, String name) throws MDLFormatException {
                MDLSection nameSec = mdl.findSection("MDLN");
                if (nameSec == null) {
                        return false;
                }
                NameData d = (NameData) getOrBuildExportedData(nameSec);
                if (d != null) {
                        d.setName(name);
                        return true;
                } else {
                        return false;
                }
        }

        public static void parseData(MDL m) throws MDLFormatException {
                parseData(m.getRootSection());
        }

        /**
         * Recurses depth-first through list sections. Data sections that already carry parsed data
         * are left alone, and names without a parser stay unparsed because a null result is not
         * stored.
         */
        private static void parseData(MDLSection ms) throws MDLFormatException {
                if (ms instanceof MDLDataSection) {
                        if (ms.getExportedData() == null) {
                                ParsedData ed = parseExportedData(ms.getSectionName(),
                                                ((MDLDataSection) ms).getData());
                                if (ed != null) {
                                        ms.setExportedData(ed);
                                }
                        }
                }
                if (ms instanceof MDLListSection) {
                        MDLListSection list = (MDLListSection) ms;
                        for (MDLSection son : list) {
                                parseData(son);
                        }
                }
        }

        /**
         * A null section returns null, and a list section with no cached data throws, since only
         * data sections carry raw bytes. For a data section with an unrecognised name the null
         * result is stored and returned, so each later call parses again and still gets null.
         */
        public static ParsedData getOrBuildExportedData(MDLSection ms) throws MDLFormatException {
                if (ms == null) {
                        return null;
                }
                ParsedData ps = ms.getExportedData();
                if (ps == null) {
                        if (!(ms instanceof MDLDataSection)) {
                                throw new MDLFormatException(3);
                        }
                        MDLDataSection mdlData = (MDLDataSection) ms;

                        ps = parseExportedData(mdlData.getSectionName(), mdlData.getData());
                        ms.setExportedData(ps);
                }
                return ps;
        }

        /**
         * Dispatch is by exact, case-sensitive name; SCAL, SCBR, SCJC and SCVL all share the
         * ShortListData parser, and any other name yields null.
         */
        private static ParsedData parseExportedData(String name, byte[] data) throws MDLFormatException {
                if (name.equals("MDLN")) {
                        return new NameData(data);
                } else if (name.equals("MDLG")) {
                        return new GuidData(data);
                } else if (name.equals("BBOX")) {
                        return new BBoxData(data);
                } else if (name.equals("TRAN")) {
                        return new MatrixData(data);
                } else if (name.equals("AMAP")) {
                        return new AnimationMap(data);
                } else if (name.equals("REFP")) {
                        return new RefPointData(data);
                } else if (name.equals("SCAL")) {
                        return new ShortListData(data);
                } else if (name.equals("SCBR")) {
                        return new ShortListData(data);
                } else if (name.equals("SCJC")) {
                        return new ShortListData(data);
                } else if (name.equals("SCVL")) {
                        return new ShortListData(data);
                } else if (name.equals("ATTO")) {
                        return new AttachedObjectsData(data);
                } else if (name.equals("SCEN")) {
                        return new SceneGraphData(data);
                } else if (name.equals("PART")) {
                        return new PartData(data);
                } else if (name.equals("RADI")) {
                        return new RadiusData(data);
                }
                return null;
        }

}
