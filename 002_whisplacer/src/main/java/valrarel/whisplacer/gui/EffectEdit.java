/*
 * Turns the effect-name combo box inherited from EffectEdit_Design into an editable,
 * auto-completing field. Its choices come from EffectsListComboModel: the built-in BASIC_EFFECTS
 * names, followed by any comma-separated names stored in the global config under section
 * "effects", key "list". fillValuesFrom copies an Effect's name and parameters into the fields,
 * adding an unknown name to the list first so it can be selected. saveValuesTo writes the selected
 * name and the parameter text back to the Effect. It then adds that name to the model and saves
 * every name past the built-in ones to the config.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.scenery.Effect;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.dorlevik.conf.Config;

/**
 * Subclass of EffectEdit_Design for adding functionality to the skeletal
 * parts described there.
 */
public class EffectEdit extends EffectEdit_Design {
	// config location of the user-added effect names
	private static final String SECTION_EFFECTS = "effects";
	/**
	 * The stored value is one string of names joined by commas with no trailing comma; saveEffects
	 * writes it and the model constructor splits it.
	 */
	private static final String KEY_EFFECTS = "list";

	/**
	 * Created once in the constructor and used by both fillValuesFrom and saveValuesTo, so a name
	 * added while editing stays in the list for the life of this panel.
	 */
	private EffectsListComboModel model;

	public EffectEdit() {
		super();
		
		// we're editable now!
		effectNameTextField.setEditable(true);
		
		// The model is installed before decorating because AutoCompleteDecorator completes against
		// the items of the combo box's current model.
		model=new EffectsListComboModel();
		effectNameTextField.setModel(model);
		AutoCompleteDecorator.decorate(effectNameTextField);
		
	}
	
	/**
	 * Built-in names that always open the list, in this order; saveEffects relies on them filling
	 * exactly the first BASIC_EFFECTS.length slots of the model.
	 */
	private static final String[] BASIC_EFFECTS = {
		"Cntrl_Barn",
		"Cntrl_bldstm",
		"Cntrl_Deicing",
		"Cntrl_fireworks",
		"Cntrl_ForestFireSingle",
		"Cntrl_KilaueaEruption",
		"Cntrl_KilaueaSteam",
		"Cntrl_LightningFire",	
		"Cntrl_LV_fnt",
		"Cntrl_LV_vol",
		"Cntrl_OldFaithfull",
		"Cntrl_SmokeStack",
		"FW_Controller",
		"fx_amazonExplosion",
		"fx_amazonSmoke",
		"fx_amazonStatueDust",
		"fx_amazonTempleDust",
		"fx_animaldust",
		"fx_Barnstorm",
		"fx_beacony",
		"fx_BelgFount1",
		"fx_BelgFount2",
		"fx_BilgePump",
		"fx_BldStm_lrg",
		"fx_BldStm_med",
		"fx_BldStm_sml",
		"fx_blowHole",
		"fx_ChimneySmoke",
		"fx_concretecrash",
		"fx_DDfire",
		"fx_deicing",
		"fx_dirtcrash",
		"fx_dirtspray_l",
		"fx_dirtspray_m",
		"fx_dirtspray_s",
		"fx_DolphinSpray",
		"fx_dummy",
		"fx_dustcloud_l",
		"fx_dustcloud_m",
		"fx_dustcloud_s",
		"fx_engsmoke2",
		"fx_engstrt",
		"fx_engstrt_cub",
		"fx_engstrt_jenny",
		"fx_engstrt_ryan",
		"fx_engstrt_vega",
		"fx_explosion",
		"fx_explosionFire",
		"fx_explosionOiltank",
		"fx_explosionOiltankHorizontal",
		"fx_explosionOiltankHuge",
		"fx_explosionOiltankSmall",
		"fx_fire_OilRig",
		"fx_firework1",
		"fx_firework10",
		"fx_firework11",
		"fx_firework12",
		"fx_firework13",
		"fx_firework14",
		"fx_firework15",
		"fx_firework2",
		"fx_firework3",
		"fx_firework4",
		"fx_firework5",
		"fx_firework6",
		"fx_firework7",
		"fx_firework8",
		"fx_firework9",
		"fx_FlamingDebris",
		"fx_FlourBombLand",
		"fx_FlourBombWater",
		"fx_ForestBurntHuge",
		"fx_ForestBurntLarge",
		"fx_ForestFireHuge",
		"fx_ForestFireLarge",
		"fx_ForestFireMedium",
		"fx_ForestFireSmall",
		"fx_ForestSteam",
		"fx_ForestSteamHuge",
		"fx_ForestSteamLarge",
		"fx_GCdam1",
		"fx_GenevaFountain",
		"fx_glowingEyes",
		"fx_GreenDot",
		"fx_Hvr1",
		"fx_IndustrialStm_med",
		"fx_IndustrialStm_Sml",
		"fx_kilauea1",
		"fx_kilsteam",
		"fx_lakewaves",
		"fx_launch",
		"fx_launch2",
		"fx_launch3",
		"fx_launch4",
		"fx_LightningFailure01",
		"fx_lightObsRedFlash40",
		"fx_lightObsRedFlash60",
		"fx_lightObsRedSteady",
		"fx_lightObsWhiteFlash40Hi",
		"fx_lightObsWhiteFlash40Med",
		"fx_lightObsWhiteFlash60Hi",
		"fx_lightObsWhiteFlash60Med",
		"fx_luxbeam1",
		"fx_luxbeam2",
		"fx_MirVolc",
		"fx_multiply_test",
		"fx_navgrec",
		"fx_navgreh",
		"fx_navgrem",
		"fx_navredc",
		"fx_navredh",
		"fx_navredm",
		"fx_navwhi",
		"fx_navwhih",
		"fx_Ngafalls_lrg",
		"fx_Ngafalls_sml",
		"fx_Ngastatic_lrg",
		"fx_Ngastatic_sml",
		"fx_object_test",
		"fx_obslight",
		"fx_obslight2",
		"fx_OilFireHuge",
		"fx_OilFireMedium",
		"fx_OilFireSmall",
		"fx_OilLeak",
		"fx_oilleak_m",
		"fx_oilleak_s",
		"fx_oldfaith1",
		"fx_OrangeDot",
		"fx_PilingWaves",
		"fx_plane_lightning",
		"fx_rainClose",
		"fx_rainDown",
		"fx_recog",
		"fx_retardant",
		"fx_rtr_cmnt",
		"fx_rtr_lnd",
		"fx_rtr_wtr",
		"fx_shootstar1",
		"fx_shootstar2",
		"fx_skidmark",
		"fx_smkpuff_m",
		"fx_smkpuff_s",
		"fx_Smoke_Sml",
		"fx_SmokeStack",
		"fx_SmokeStack2",
		"fx_SnowSkiTrack",
		"fx_sparks",
		"fx_sparksElectrical",
		"fx_spray",
		"fx_steam1",
		"fx_tchdrt",
		"fx_tchdwn",
		"fx_tchdwn_s",
		"fx_trailingFlame",
		"fx_trailingFlameSmall",
		"fx_TropLights",
		"fx_vaportrail_l",
		"fx_vaportrail_r",
		"fx_vclightwhi",
		"fx_vclightwhite",
		"fx_vehFire",
		"fx_wake",
		"fx_wake_m",
		"fx_wake_s",
		"fx_wake_ss",
		"fx_watercrash",
		"fx_WaterDrop",
		"fx_waterSpill_L",
		"fx_waterSpill_R",
		"fx_waterSplashMed",
		"fx_waterSplashSml",
		"fx_waves",
		"fx_WetEngineWash",
		"fx_whaleSplash",
		"fx_WheelSnowSpray",
		"fx_WheelWetSpray",
		"fx_WhiteDot",
		"fx_wtrspray_l",
		"fx_wtrspray_m",
		"fx_wtrspray_s",
		"lakewavecontroller",
		"sfx_dummyLoop",
		"sfx_dummyOneShot",
		"sfx_marinaloop",
		"sfx_RumbleLoop",
		"sfx_shorelight",
		"wavecontroller"
	};

	/**
	 * Combo box model backed by a plain list of names; the selection is kept in its own field and
	 * need not be one of the listed names.
	 */
	private class EffectsListComboModel extends AbstractListModel implements ComboBoxModel {

		private ArrayList<String> effects = new ArrayList<String>();
		
		EffectsListComboModel() {
			// first init with the built-in effects, so the user doesn't
			// have to type these.
			for(String s:EffectEdit.BASIC_EFFECTS) {
				effects.add(s);
			}
			
			// then pull anything the user has added from the global config.
			final String fxList=Config.getGlobalConfig().get(
					SECTION_EFFECTS, KEY_EFFECTS, "");
			
			// A missing or empty setting adds nothing, and StringTokenizer skips empty pieces, so
			// a stored "a,,b" yields just a and b.
			if (fxList!=null && ! "".equals(fxList)) {
				StringTokenizer toker = new StringTokenizer(fxList, ",");
				while(toker.hasMoreElements()) {
					effects.add(toker.nextToken());
				}
			}
		}

		/**
		 * Appends a name only if no equal string is listed yet, so saving the same effect again
		 * does not grow the list; the change notice covers the whole list range.
		 */
		void add(final String s) {
			if (!effects.contains(s)) {
				effects.add(s);
				fireContentsChanged(this, 0, getSize());
			}
		}
		
		/**
		 * Joins the entries past the built-in prefix with commas, e.g. user names X and Y after
		 * the built-ins give "X,Y". When nothing lies beyond the built-ins, the config is left
		 * untouched rather than cleared.
		 */
		void saveEffects() {
			StringBuffer sgb=new StringBuffer();
			int nFx=effects.size()-BASIC_EFFECTS.length;
			// only save off the effects added beyond the built-in ones
			if (nFx>0) {
				for(int i=BASIC_EFFECTS.length; i<effects.size(); i++) {
					sgb.append(effects.get(i));
					// A comma only between entries, never after the last one.
					if (i<effects.size()-1) {
						sgb.append(",");
					}
				}
				Config.getGlobalConfig().set(SECTION_EFFECTS,KEY_EFFECTS,sgb.toString());
			}
		}
		
		public Object getElementAt(final int index) {
			return effects.get(index);
		}

		public int getSize() {
			return effects.size();
		}
		
		/**
		 * Holds whatever the combo box last selected, which in an editable combo box can be a
		 * typed name that is not in the list.
		 */
		String sel;
		public Object getSelectedItem() {
			return sel;
		}

		public void setSelectedItem(final Object anItem) {
			sel=(String)anItem;
		}

	}

	/**
	 * Adding the name first lets the combo box select it even when it is neither built-in nor
	 * saved earlier.
	 */
	public void fillValuesFrom(final Effect fx) {
		
		model.add(fx.getEffectName());
		
		effectNameTextField.setSelectedItem(fx.getEffectName());
		effectParamsTextField.setText(fx.getEffectParams());
		
		// put the name into the editor and scroll it to the left
		final JTextComponent editorComponent = (JTextComponent)effectNameTextField.getEditor().getEditorComponent();
		editorComponent.setText(fx.getEffectName());
		editorComponent.setCaretPosition(0);

	}

	/**
	 * Reads the combo box's selected item rather than the editor text, so it sees a typed name
	 * only once the editable combo box has committed it as the selection. The name is added before
	 * saveEffects so that a newly typed name is saved in the same call.
	 */
	public void saveValuesTo(final Effect fx) {

		final String fxName=(String)effectNameTextField.getSelectedItem();

		fx.setEffectName(fxName);
		fx.setEffectParams(effectParamsTextField.getText());
		
		model.add(fxName);
		model.saveEffects();

	}
}
