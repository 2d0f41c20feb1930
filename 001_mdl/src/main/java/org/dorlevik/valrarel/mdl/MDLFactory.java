package org.dorlevik.valrarel.mdl;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * This is to instantiate sections for given the section name.
 * Use getCompleteFactory() to access a predefined factory.
 * You may also build your own factory.
 * 
 */
public class MDLFactory
{
	/** Collection of sections name that should be handled as lists. */
	private HashSet<String> listSectionsName = new HashSet<String>();
	
	/**
	 * Map that associates a section name with derived MDLSection class.
	 * First constructor tried: MyClass(MDL owner, String secName, int len, ByteBuffer input)
	 * Second constructor try: MyClass(MDL owner, int len, ByteBuffer input)
	 */
	private Map<String, Class<? extends MDLSection>> mms = new HashMap<String, Class<? extends MDLSection>>();
	
	/** MDL, String, int, ByteBuffer. */
	private static Class<?>[] CONSTRUCTOR_PARAMETERS_0 = 
	{
		MDL.class, String.class, int.class, ByteBuffer.class
	};

	/** MDL, int, ByteBuffer. */
	private static Class<?>[] CONSTRUCTOR_PARAMETERS_1 = 
	{
		MDL.class, int.class, ByteBuffer.class
	};

	/**
	 * Private simple constructor.
	 */
	private MDLFactory()
	{
	}
	
	/**
	 * Define what is about to be done with a given section.
	 * If state is true then it is added to parse list, if it is false then it is removed from parse list.
	 */
	public MDLFactory setParseList(String name, boolean state)
	{
		if (state)
			return addParseList(name);
		return removeParseList(name);
	}
	
	/**
	 * Add a given section to the list of sections that should get parsed in a list format.
	 * 
	 * @param 	name section name
	 * @return factory used (for chain usage)
	 */
	public MDLFactory addParseList(String name)
	{
		listSectionsName.add(name);
		return this;
	}
	
	/**
	 * Remove a given section from the list of sections that should get parsed in a list format.
	 * 
	 * @param 	name section name
	 * @return factory used (for chain usage)
	 */
	public MDLFactory removeParseList(String name)
	{
		listSectionsName.remove(name);
		return this;
	}

	/**
	 * Set a section handler class for a given section.
	 * First constructor tried: MyClass(MDL owner, String secName, int len, ByteBuffer input)
	 * Second constructor try: MyClass(MDL owner, int len, ByteBuffer input)
	 * if both failed the section is kept as raw data.
	 * 
	 * @param name section name
	 * @param cl associated class
	 * @return factory used (for chain usage)
	 */
	public MDLFactory setSectionClass(String name, Class<? extends MDLSection> cl)
	{
		mms.put(name, cl);
		return this;
	}
	
	/**
	 * Remove a section handler class for a given section.
	 * 
	 * @param name section name
	 * @return factory used (for chain usage)
	 */
	public MDLFactory unsetSectionClass(String name)
	{
		mms.remove(name);
		return this;
	}
	
	/**
	 * Instantiate a new MDL section using registered class.
	 * @throws MDLFormatException
	 */
	private MDLSection buildSectionFromClass(MDL owner, String secName, int len, ByteBuffer bf) throws MDLFormatException
	{
		// Returns null when no class is registered, when neither constructor exists, or when the
		// constructor fails with anything but MDLFormatException. The caller then keeps the
		// section as raw data.
		Class<? extends MDLSection> cl = mms.get(secName);
		MDLSection ms = null;
		int start = bf.position();
		
		/* first: check if we have a constructor with any more possible args. */
		if (cl != null)
		{
			Constructor<? extends MDLSection> cns = null;
			try
			{
				cns = cl.getDeclaredConstructor(CONSTRUCTOR_PARAMETERS_0);
				// This allows package-private constructors such as LODTableSection's to be
				// invoked.
				cns.setAccessible(true);
				
				try
				{
					/*
					 * instantiate the object: constructor is MyClass(MDL
					 * owner, String secName, int len, ByteBuffer input)
					 */
					ms = cns.newInstance(owner, secName, len, bf);
				}
				catch (InvocationTargetException ite) // exception from constructor: check if it is a format one or else it is error in our code.
				{
					Throwable ex = ite.getCause();
					if (ex != null && ex instanceof MDLFormatException)
					{
						// Format errors propagate and abort the parse instead of silently falling
						// back to raw data.
						throw (MDLFormatException) ex;
					}
					bf.position(start);
				}
				catch(Exception e)
				{
					e.printStackTrace(); // TODO: better error/exception handling
				}

			}
			catch (NoSuchMethodException nsme)
			{
				try
				{
					// try to get a MDL,int,ByteBuffer constructor.
					cns = cl.getDeclaredConstructor(CONSTRUCTOR_PARAMETERS_1);

					try
					{
						/*
						 * instantiate the object: constructor is MyClass(MDL
						 * owner, int len, ByteBuffer input)
						 */
						ms = cns.newInstance(owner, len, bf);
					}
					catch (InvocationTargetException ite)
					{
						if (ite.getCause() instanceof MDLFormatException)
							throw (MDLFormatException) ite.getCause();
						ite.printStackTrace(); // TODO: better error/exception handling
						bf.position(start);
					}
					catch(Exception e)
					{
						e.printStackTrace(); // TODO: better error/exception handling
					}
				}
				catch (NoSuchMethodException nsme2)
				{
				}
			}
		}
		return ms;
	}
	
	/**
	 * Instantiate the good MDL section wrapper object depending the section name.
	 * First it checks if there is a parse list for this section. If yes build a list section parsing its subsections.
	 * If no it checks if there is a custom class registered for this section.
	 * If no it just build a simple MDLSection wrapper around its raw data.
	 */
	MDLSection buildSection(MDL owner, String secName, int len, ByteBuffer bf) throws IOException, MDLFormatException
	{
		MDLSection ms = null;
		// A parse-list entry takes precedence over a registered class for the same name.
		if (listSectionsName.contains(secName)) // build a parse list section.
			ms = new MDLListSection(owner, secName, len, bf);
		else
			ms = buildSectionFromClass(owner, secName, len, bf);
		
		// Reached for names with no rule, and for class instantiations that returned null.
		if (ms == null) // no parse list, no class instantiated, take raw data.
			ms = new MDLDataSection(owner, secName, len, bf);
		return ms;
	}
	
	/** Shared factory parsing the known list sections. */
	private static MDLFactory completeFactory = new MDLFactory();
	
	/**
	 * This block must stay after the completeFactory initializer. Static initialization runs in
	 * textual order, and the field would still be null here otherwise.
	 */
	static
	{
		/* Parse list section */
		completeFactory.setParseList(MDL.MODEL_DATA, true);
		completeFactory.setParseList(MDL.LOD_TABLE, true);
		completeFactory.setParseList(MDL.PLATFORM_LIST, true);
		completeFactory.setParseList(MDL.REFERENCE_LIST, true);
		completeFactory.setParseList(MDL.VISIBILITY_LIST, true);
		completeFactory.setParseList(MDL.VERTEX_BUFFER, true);
		completeFactory.setParseList(MDL.SHADOW_MODEL, true);
		
		// LODE is mapped to a class rather than a parse list because of the int that precedes its
		// children.
		completeFactory.setSectionClass(MDL.LOD_TABLE_ENTRY, LODTableSection.class);
	};
	
	/** Shared factory without parse rules, used to raw dump mdl. */
	private static MDLFactory basicFactory = new MDLFactory();
	
	/**
	 * Access to a complete factory.
	 * Don't modify it, this instance is shared.
	 * @return factory instance
	 */
	public static MDLFactory getCompleteFactory()
	{
		// Any change to this instance affects every MDL built with the default constructors. Use
		// clone() to customise.
		return completeFactory;
	}
	
	/**
	 * Access to pseudo factory simulating parse, used to raw dump mdl.
	 * @return public factory instance
	 */
	public static MDLFactory getBasicFactory()
	{
		return basicFactory;
	}
	
	/**
	 * Clone the factory settings. Useful if you want to create your own factory from an existing one.
	 * 
	 * @return factory instance clone
	 */
	public MDLFactory clone()
	{
		// The clone gets its own set and map, so changing it leaves the source factory as it was.
		MDLFactory nf = new MDLFactory();
		nf.listSectionsName.addAll(listSectionsName);
		nf.mms.putAll(mms);
		return nf;
	}
}
