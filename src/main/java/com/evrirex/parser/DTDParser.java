package com.evrirex.parser;

import com.evrirex.exceptions.ValidationException;
import com.evrirex.sgml.Attribute;
import com.evrirex.sgml.Element;
import com.evrirex.sgml.EntityEncoder;
import com.evrirex.sgml.Tag;
import com.evrirex.utils.DirSelector;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.validations.problem.ValidationProblem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class provides DTD parsing and storage capabilities for 
 * HTML or XML documents.
 */
//-------------------------------------------------------------
// Ensure that any serialised version used is correct!
//-------------------------------------------------------------
@SuppressWarnings("serial")
public class DTDParser implements Serializable
{
	@SuppressWarnings("unused")
	static final long serialVersionUID = -1;

	// Parse all the DTDs in this directory
	private static transient String workspace =
		GeneralUtils.isWinNT() ? "" : "/media/veracrypt1/workspace/Validator/";
	private static transient Path dtdTestPage = FileUtils.getDocumentsFolder().resolve("DTDLinksTestPage.html");
	private static transient PrintWriter linkTestPage;
		
	static final transient String LINK_START = "<li><a href='";
	static final transient String LINK_SOURCE = "' title='";
	static final transient String LINK_MIDDLE = "'>";
	static final transient String LINK_END = "</a></li>";
	static final transient String PAGE_HEADER = "<!DOCTYPE html><html><head><title>Link Test Page</title></head><body><ul>";
	static final transient String PAGE_FOOTER = "</ul></body></html>";
	
	//-------------------------------------------------------------
	// Internal attributes for parsing DTD into objects
	//-------------------------------------------------------------
	private static final transient char TAG_END = '>';
	private static final transient char TAG_START = '<';
	private static final transient String AT_LINE = " at line ";
	
	private static final transient String PUBLIC = "PUBLIC";
	private static final transient String QUOTE = "\"";
	private static final transient String CATALOG = "Catalog.cat";
	private static final transient String SPEC = "Spec";
	private static final transient String SPEC_DESC = "SpecDesc";
	private static final transient String ARIA_SPEC = "ARIASpec";
	private static final transient String ARIA_SPEC_DESC = "ARIASpecDesc";
	
	private static final transient String DOT_DTD = ".dtd";
	private static final transient String DTD = "DTD";
	private static final transient String OBJECT = ".object";
	private static final transient String DOCTYPE = "!doctype";
	
	private static final transient String XML_EMPTY = "^# EMPTY";
	private static final transient String HTML_EMPTY = "^# - O EMPTY";
	private static final transient String XML_EMPTY_ELEMENTS =
		"^fullindex.html#index-elements EMPTY";
	private static final transient String HTML_EMPTY_ELEMENTS =
		"^fullindex.html#index-elements - O EMPTY";
	
 	private static final transient String INCLUDE = "include";
	private static final transient String ENTITY = "!ENTITY ";
	private static final transient String ELEMENT = "!ELEMENT ";
	private static final transient String SPACE = " ";
	private static final transient String BRACKETS_PIPE = "(|)";
	private static final transient String ATTLIST = "!ATTLIST ";
	private static final transient String PERCENT = "%";
	private static final transient String CDATA = "CDATA";
	private static final transient String SPACE_QUOTE = " \"";
	private static final transient String ARIA = "aria_";
	
	// Holders for spec/desc entities
	private transient String spec = "";
	/**
	 * These holders and the entity map are only used while parsing source. After deserialisation
	 * they are null, because field initialisers do not run for a Serializable class.
	 */
	private transient String desc = "";
	private transient String ariaSpec = "";
	private transient String ariaDesc = "";
	
	// Store the list of available entities
	@SuppressWarnings("unchecked")
	private transient Map<String, String> entities = new HashMap<String, String>();	
	
	// Names of files to be found in the DTDCache
	public static final String AUTO = "auto.dtd"; 
	public static final String BESTFIT = "bestfit.dtd"; 
	
	// Statically cache the HTML parser which was created directly from SGML source rules
	private static Map<String, DTDParser> DTDCache = new HashMap<String, DTDParser>();
	
	//---------------------------------------------------------------------------------

	// The type contained in the DOCTYPE
	private String docType;
	
	// The name of the dtd file
	private String dtdName;
	
	// Is this an XML or HTML DTD?
	private boolean xml = true;
	
	// Should we do best fit heuristic analysis ?
	private boolean bestFit = false;
	
	// Encoder used for character entities
	private EntityEncoder encoder = new EntityEncoder();
	
	// Map of Element objects that encapsulate the parsed DTD element rules
	@SuppressWarnings("unchecked")
	private Map<String, Element> elements = new HashMap<String, Element>();
	
	//---------------------------------------------------------------------------------
	
	/**
	 *	Public static utility to parse the DTD files in a selected directory.
	 *	The resulting parser objects will be serialised to disk
	 *	@param args the command line arguments used to set up logging; a folder given first is
	 *	parsed without asking
	 */
	public static void main(String[] args) throws Exception
	{
		GeneralUtils.setupLogging(args);
		
		if (args.length > 0 && Files.isDirectory(Path.of(args[0])))
		{
			linkTestPage = new PrintWriter(Writer.nullWriter());
			parseFolder(Path.of(args[0]));
			return;
		}
		
		// Parse on the event dispatch thread
		SwingUtilities.invokeLater(() ->
		{
    		// Folder selection and dialogs are Swing, so all the work runs on the event dispatch
    		// thread.
    		try
    		{
				// Create link test pages
				linkTestPage = FileUtils.getUTF8PrintWriter(dtdTestPage);
				linkTestPage.println(PAGE_HEADER);
				
				parseDTDs();
				
				// Close test pages
				linkTestPage.println(PAGE_FOOTER);
			}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    			ValidationException.displayError(e, "Parsing Error", null);
    			System.exit(1);
    		}
    		finally
    		{
    			// The writer is null here if it could not be created.
    			linkTestPage.close();
			}
    		
			JOptionPane.showMessageDialog(
				null, "DTD Parsing Finished", "Total Validator", JOptionPane.INFORMATION_MESSAGE);
			
			System.exit(0);
		});
	}
	
	//---------------------------------------------------------------------------------
	
	private static void parseDTDs() throws Exception
	{
		DirSelector ds = new DirSelector(null, "Select a folder to parse", workspace + "source/templates/dtds");
		Path folder = ds.getDirectory();
		if (folder != null && Files.isDirectory(folder))
		{
			parseFolder(folder);
		}
	}
	
	//---------------------------------------------------------------------------------
	
	private static void parseFolder(Path folder) throws Exception
	{
		try (DirectoryStream<Path> files = Files.newDirectoryStream(folder);)
		{
			for (Path file: files)
			{
				// Subfolders are searched recursively. Each .dtd file gets a fresh parser, so a
				// DTD that is also referenced by another is parsed both on its own and inside that
				// one.
				if (Files.isDirectory(file))
				{
					parseFolder(file);
				}
				else
				{
					if (file.toString().endsWith(DOT_DTD))
					{
						DTDParser parser = new DTDParser();
						Path directory = parser.getType(file);
				 		parser.parseFile(Files.newInputStream(file), directory);
				 		
				 		if (parser != null)
				 		{
				 			serialise(parser, directory);
				 		}
					}
				}
			}
		}
	}
	
	//---------------------------------------------------------------------------------
	
	private static void serialise(DTDParser parser, Path directory) throws Exception
	{
		// The result is written beside the DTD as "<name>.dtd.object".
		try (ObjectOutputStream oos =
			new ObjectOutputStream(Files.newOutputStream(directory.resolve(parser.dtdName + OBJECT))))
		{
			oos.writeObject(parser);
			oos.flush();
		}
	}
	
	//---------------------------------------------------------------------------------

	/**
	 * Creates the DTD parser to handle the specified HTML DTD.
	 * @param dtd the DTD to use
	 * @param dtdName the name of the DTD
	 * @return the deserialised object containing the parsed data for the DTD
	 * @throws ValidationException if a problem occurs during deserialisation
	 */
	private static DTDParser deserialise(InputStream dtd, String dtdName)
		throws ValidationException
	{
		DTDParser parser = null;
		
		// For the auto and best-fit names the stream is never read. A fresh parser with no
		// elements and the default encoder is returned instead.
		if (dtdName.indexOf(AUTO) != -1)
		{
			parser = new DTDParser();
			parser.encoder.populateDefault();
		}
		else if (dtdName.indexOf(BESTFIT) != -1)
		{
			parser = new DTDParser();
			parser.encoder.populateDefault();
			parser.setBestFit(true);
		}
		else
		{
			// It must be a serialised object obtained using deserialisation
			try (ObjectInputStream ois = new ObjectInputStream(dtd))
			{
				parser = (DTDParser) ois.readObject();
			}
			catch(Exception e)
			{
				throw new ValidationException("Could not find HTML rules", e);	
			}
		}
		
		return parser;
	}
	
	//---------------------------------------------------------------------------------
	 
	private void parseFile(InputStream source, Path directory)
		throws Exception
	{
		PushbackInputStream src = null;
		if (source instanceof BufferedInputStream)
		{
			// The pushback capacity of 4 matches the most characters ever unread after a '<' peek,
			// which is all of "!--" plus one more.
			src = new PushbackInputStream(source, 4);
		}
		else
		{
			// Add appropriate buffers
			src = new PushbackInputStream(
				new BufferedInputStream(source), 4);
		}
		
		int read = -1;
		int currentLine = 1;
		boolean withinTag = false;
		boolean inComment = false;
		boolean inSpecial = false;
		boolean inDTDComment = false;
		
		// Variables for storing gathered information
		StringBuilder newTag = new StringBuilder();
		StringBuilder data = new StringBuilder();		
		
		char[] buffer = new char[4];
		try
		{
			while ((read = src.read()) != -1)
			{
				char c = (char)read;
				
				if (inComment || inSpecial || inDTDComment)
				{
					// Rolling window of the last four characters, newest in slot 0. It is only
					// kept up to date inside comments and conditional sections, where end markers
					// have to be recognised.
					buffer[3] = buffer[2];
					buffer[2] = buffer[1];
					buffer[1] = buffer[0];
					buffer[0] = c;
				}
				
				if (c == '\n')
				{
				    // Keep track of current line number
				    currentLine++;
				}
				
				if (inDTDComment)
				{
					// A declaration comment ends once the two characters before the current one
					// are "--". The current character then falls through and is handled as
					// ordinary input, so in "-- note --x" the "x" is kept.
					if (buffer[2] != '-' || buffer[1] != '-')
					{
						continue;
					}
					
					// Comment has finished
					inDTDComment = false;
				}
				
				if (c == TAG_END)
				{
					if (inComment)
					{
						// A markup comment closes only on '>' preceded by exactly two dashes.
						// "--->" does not close it because of the third dash.
						if (buffer[3] != '-' &&
							buffer[2] == '-' &&
							buffer[1] == '-')
						{
							// Comment has finished
							inComment = false;
						}
						continue;
					}
					else if (inSpecial)
					{
						if (buffer[2] == ']' &&
							buffer[1] == ']')
						{
							inSpecial = false;
							data = new StringBuilder();
							continue;
						}
					}
					
					// Are we in the middle of processing a tag ?
					if (!withinTag)
					{
						// With no text gathered this reports an extra '>'. Otherwise the text had
						// no '<' before it.
						throw new ValidationException(
							(data.length() == 0 ?
							 	ValidationProblem.EXTRA_END_ERROR.getShortMessage():
							 		ValidationProblem.MISSING_START_ERROR.getShortMessage()) +
							AT_LINE + currentLine);
					}
					
					withinTag = false;
					parseNewTag(newTag.toString(),
							(inSpecial ? data.toString() : null), directory);
					
					newTag = new StringBuilder();
					// Inside a conditional section the keyword text is kept, so every declaration
					// in the section gets the same include check.
					if (!inSpecial)
					{
					    data = new StringBuilder();
					}
				}
				else
				{
					if (!inComment && !inDTDComment)
					{
						if (c == TAG_START)
						{
							if (withinTag)
							{
								throw new ValidationException(
									(newTag.length() == 0 ?
									 	ValidationProblem.EXTRA_START_ERROR.getShortMessage():
									 		ValidationProblem.MISSING_END_ERROR.getShortMessage()) +
										AT_LINE + currentLine);
							}
							
							if (!inSpecial)
							{
								// Text outside declarations is discarded when the next '<'
								// arrives.
								if (data.length() > 0)
								{
									// This can only be higher level markup
									// so don't store it
									data = new StringBuilder();
								}
							}
							
							// Peek at next character to see if it is a comment
							char first = (char)src.read();
							// After '<', the next characters decide the mode. "<![" opens a
							// conditional section, "<!--" a comment, and anything else is pushed
							// back and read as a declaration.
							if (first != -1 && first == '!')
							{
								// Way to a comment bit
								char second = (char)src.read();
								
								if (second != -1 && second == '[')
								{
									// This is the start of a conditional section
									inSpecial = true;
									for (int j = 0; j < 4; j++)
									{
										// Filling with 0xFFFF keeps characters from before the
										// opener from completing a "--" or "]]" end marker.
										buffer[j] = 0xFFFF;
									}
									continue;
								}
								else if (second != -1 && second == '-')
								{
									// Second chance for a comment
									char third = (char)src.read();
									
									if (third != -1 && third == '-')
									{
										char fourth = (char)src.read();
										// "<!---" is not taken as a comment. All four characters
										// go back to be read as part of a declaration.
										if (fourth == -1 || fourth == '-')
										{
											// This is not a comment - push back all 4 characters
											src.unread(fourth);
											src.unread(third);
											src.unread(second);
											src.unread(first);
											withinTag = true;
											continue;
										}
										
										// This is the start of a comment
										inComment = true;
										
										// Clean the buffer
										for (int j = 0; j < 4; j++)
										{
											buffer[j] = 0xFFFF;
										}
										continue;
									}
									
									// This is not a comment - push back all 3 characters
									src.unread(third);
									src.unread(second);
									src.unread(first);
									withinTag = true;
									continue;
								}
								
								// This is not a comment - push back all 2 characters
								src.unread(second);
								src.unread(first);
								withinTag = true;
								continue;
							}
							else
							{
								// This is not a comment - push back 1 character
								src.unread(first);
								withinTag = true;
								continue;
							}
						}
						
						if (withinTag)
						{
							// Inside a declaration "--" opens a comment. A single '-' is kept, as
							// in the "- O" omission flags.
							if (c == '-')
							{
								char first = (char)src.read();
								if (first != -1 &&
									first == '-')
								{
									// Way to a comment bit
									inDTDComment = true;
									
									// Clean the buffer
									for (int j = 0; j < 4; j++)
									{
										buffer[j] = 0xFFFF;
									}
									continue;
								}
								else
								{
									// False alarm - push back character
									src.unread(first);
									
									// Otherwise accumulate the input
									newTag.append(c);
									continue;
								}
							}
							
							// Otherwise accumulate the input
							newTag.append(c);
							continue;
						}
						
						data.append(c);									
					}							
				}
			}
			
			// Input that ends inside a declaration is an error.
			if (withinTag)
			{
				throw new ValidationException(
					(newTag.length() == 0 ?
					 	ValidationProblem.EXTRA_START_ERROR.getShortMessage():
					 		ValidationProblem.MISSING_END_ERROR.getShortMessage()) +
						AT_LINE + currentLine);
			}
		}
		finally
		{
			if (src != null)
			{
				src.close();
			}
			source.close();
		}
		
		// Add generated Element for the doctype declaration
		Element element =
			new Element(DOCTYPE, xml ? XML_EMPTY : HTML_EMPTY, spec, desc);
		// The doctype and text-node elements are added after every parse, including nested ones.
		// They use whichever spec and description are set at that point.
		if (element.getSpecRef().length() > 0)
		{
			addTestLink(linkTestPage, DOCTYPE, element.getSpecRef(),DOCTYPE);
		}
		elements.put(DOCTYPE, element);
		
		// Add generated Element for text nodes
		element = new Element(Element.PCDATA,
			xml ? XML_EMPTY_ELEMENTS : HTML_EMPTY_ELEMENTS, spec, desc);
		if (element.getSpecRef().length() > 0)
		{
			addTestLink(linkTestPage, Element.PCDATA, element.getSpecRef(), Element.PCDATA);
		}
		elements.put(Element.PCDATA, element);
	}
	
	static void addTestLink(PrintWriter linkTestPage, String item, String link, String source)
	{
		// A trailing backslash is removed from both the text and the link before the list item is
		// written.
		if (item.endsWith("\\"))
		{
			item = item.substring(0, item.length() - 1);
		}
		if (link.endsWith("\\"))
		{
			link = link.substring(0, link.length() - 1);
		}
		linkTestPage.println(
			LINK_START + link + LINK_SOURCE + source + LINK_MIDDLE + item + LINK_END);
	}
	
	//---------------------------------------------------------------------------------
	
	private void parseNewTag(String text, String data, Path directory) throws Exception
	{
		text = Tag.trimWhitespace(text);
		
		if (data != null)
		{
			// Make sure this is only an include
			// i.e. its not <![IGNORE[
			// or<![%HTML.Recommended;[
		 	int index = data.indexOf('%'); 
			// Only a parameter-entity keyword such as "%HTML.Reserved;[" is checked. It gives the
			// text "%HTML.Reserved;", which is expanded and lower-cased, and the declaration is
			// dropped unless it yields "include". Text with no '%' is processed without a check.
			int endIndex = data.indexOf(';');
			if (endIndex == -1)
			{
				// Value not found
			    endIndex = data.indexOf(' ', index);
			}
		 	if (index != -1 && endIndex != -1)
		 	{
		 		String conditional = data.substring(index, endIndex + 1);
		 		
		 		// Replace any entities in the conditional for analysis
		 		conditional =
		 			replaceEntities(conditional).toLowerCase(Locale.ENGLISH).trim();
		 		
		 		// Check that it is just an include - if not it must be an ignore so return
		 		if (!INCLUDE.equals(conditional))
		 		{
		 			return;
		 		}
		 	}
	 	}
		
		// Unlike the ELEMENT and ATTLIST checks, this prefix match is case-sensitive.
		if (text.startsWith(ENTITY))
		{
			int index = text.indexOf(PUBLIC);
			
			if (index != -1)
			{
				// Only need to worry about character entities
				loadCharEntities(text, directory);
			}
			else
			{
				// If no public id found then this is a parameter or general entity
				addEntity(text);
			}
		}
		else if (text.toUpperCase(Locale.ENGLISH).startsWith(ELEMENT))
		{
			text = replaceEntities(text).toLowerCase(Locale.ENGLISH);
			GeneralUtils.LOGGER.fine(text);
			
			StringTokenizer st = new StringTokenizer(text, SPACE);
			st.nextToken();
			
			String name = st.nextToken();
			// A name group such as "(a|b)" gives each member the same content model. Nested groups
			// are not supported, because the group ends at the first ')'.
			if (name.charAt(0) == '(')
			{
				int index = text.indexOf('(');
				int endIndex = text.indexOf(')') + 1;
				name = text.substring(index, endIndex);
				String value = text.substring(endIndex).trim();
				
				// This is one of the simplification methods used by the SGML que
				st = new StringTokenizer(name, BRACKETS_PIPE);
				while (st.hasMoreTokens())
				{
					name = st.nextToken().trim();
					
					// The first definition of an element wins, and later ones are ignored.
					if (!elements.containsKey(name))
					{
						Element element =
							new Element(name, value,
								 name.startsWith(ARIA) ? ariaSpec : spec,
								 name.startsWith(ARIA) ? ariaDesc : desc);
						if (element.getSpecRef().length() > 0)
						{
							addTestLink(linkTestPage, name, element.getSpecRef(), name);
						}
						elements.put(name, element);
						
						// If we havent already decided we are dealing with HTML then upate the flag
						if (xml)
						{
							// Once any element reports non-XML, the flag stays false.
							xml = element.isXml();
						}
					}
				}
			}
			else
			{
				if (!elements.containsKey(name))
				{
					// This is an element definition
					int index = text.indexOf(SPACE + name + SPACE) + name.length() + 1;
					String value = text.substring(index).trim();
					Element element =
						new Element(name, value,
							 name.startsWith(ARIA) ? ariaSpec : spec,
							 name.startsWith(ARIA) ? ariaDesc : desc);
					if (element.getSpecRef().length() > 0)
					{
						addTestLink(linkTestPage, name, element.getSpecRef(), name);
					}
					elements.put(name, element);
					
					// If we havent already decided we are dealing with HTML then upate the flag
					if (xml)
					{
						xml = element.isXml();
					}
				}
			}
		}
		else if (text.toUpperCase(Locale.ENGLISH).startsWith(ATTLIST))
		{
			text = replaceEntities(text).toLowerCase(Locale.ENGLISH);
			StringTokenizer st = new StringTokenizer(text, SPACE);
			st.nextToken();
			
			// Element name
			String name = st.nextToken();
			if (name.charAt(0) == '(')
			{
				// This is one of the simplification methods used by the SGML que
				int index = text.indexOf('(');
				int endIndex = text.indexOf(')') + 1;
				name = text.substring(index, endIndex);
				String value = text.substring(endIndex).trim();
				
				// Create new shared attribute
				Attribute attr = new Attribute(value);
				
				st = new StringTokenizer(name, BRACKETS_PIPE);
				while (st.hasMoreTokens())
				{
					name = st.nextToken().trim();
					
					// The element must already have been declared. The first attribute list for it
					// wins, and one Attribute object is shared by the whole group.
					Element e = elements.get(name);
					if (e != null && e.getAttr() == null)
					{
						e.setAttr(attr);
					}
				}
			}
			else
			{
				// This is an attribute
				int index = text.indexOf(SPACE + name + SPACE) + name.length() + 1;
				String value = text.substring(index).trim();
					
				// Create new shared attribute
				Attribute attr = new Attribute(value);
				
				Element e = elements.get(name);
				if (e == null)
				{
					GeneralUtils.LOGGER.severe(name);
				}
				
				if (e != null && e.getAttr() == null)
				{
					e.setAttr(attr);
				}
			}
		}
		else
		{
			// Any other declaration is logged and otherwise ignored.
			GeneralUtils.LOGGER.severe(text);
		}
	}
	
	//---------------------------------------------------------------------------------
	
	@SuppressWarnings("unchecked")
	private void addEntity(String text)
		throws ValidationException
	{
		StringTokenizer st = new StringTokenizer(text, SPACE);
		st.nextToken();
		
		String type = st.nextToken();
		if (PERCENT.equals(type))
		{
			String name = st.nextToken();
			
			// The first definition of a parameter entity wins.
			if (entities.containsKey(name))
			{
				return;
			}
			
			// The value runs from the first double quote to the last.
			int index = text.indexOf('"') + 1;
			int endIndex = text.lastIndexOf('"');
			String value = text.substring(index, endIndex);
			
			// The spec and description entities are stored as written, before expansion.
			if (SPEC.equals(name))
			{
				spec = value;
			}
			if (SPEC_DESC.equals(name))
			{
				desc = value;
			}
			if (ARIA_SPEC.equals(name))
			{
				ariaSpec = value;
			}
			if (ARIA_SPEC_DESC.equals(name))
			{
				ariaDesc = value;
			}
			
			// This is an internal entity
			value = replaceEntities(value);
			entities.put(name, value);
			
			GeneralUtils.LOGGER.fine("Entity: " + name + "=" + value);
		}
		else
		{
			String name = type;
			// A general entity value must be a single quoted token, optionally after CDATA. Its
			// first and last characters are removed.
			String value = st.nextToken();
			
			if (CDATA.equals(value))
			{
				value = st.nextToken();
			}
			
			// Remove double quotes
			value = value.substring(1, value.length() - 1);
			
			// Add this to the char entity map
			encoder.addCharEntityRef(name, value);
		}
	}
	
	//---------------------------------------------------------------------------------
		
	@SuppressWarnings("unchecked")
	private String replaceEntities(String value)
		throws ValidationException
	{
		int index = -1;
		int endIndex = -1;
		// Expansion repeats until no '%' remains, so replacement text that holds references is
		// expanded too. A reference ends at the nearest '|', ' ', ')', '>' or ';'. Of these, only
		// ';' is removed.
		while ((index = value.indexOf('%')) != -1)
		{
			String entity = "";
			int skip = 0;
			
			// Try to locate the end of the entity reference
			endIndex = value.indexOf('|', index);
			
			// Try the space character
			int candidate = value.indexOf(' ', index);
			if (candidate != -1)
			{
				if (endIndex == -1 || endIndex > candidate)
				{
					endIndex = candidate;
				}
			}
			
			// Try for closing bracket
			candidate = value.indexOf(')', index);
			if (candidate != -1)
			{
				if (endIndex == -1 || endIndex > candidate)
				{
					endIndex = candidate;
				}
			}
			
			// Try for >
			candidate = value.indexOf('>', index);
			if (candidate != -1)
			{
				if (endIndex == -1 || endIndex > candidate)
				{
					endIndex = candidate;
				}
			}
			
			// Try ;
			candidate = value.indexOf(';', index);
			if (candidate != -1)
			{
				if (endIndex == -1 || endIndex > candidate)
				{
					endIndex = candidate;		
					if (endIndex != -1)
					{
						// Must skip ;
						skip = 1;
					}
				}
			}
				
			if (endIndex != -1)
			{
				entity = value.substring(index + 1, endIndex);
				endIndex += skip;
			}	
			else
			{
				entity = value.substring(index + 1);
			}
			
			if (!entities.containsKey(entity))
			{
				throw new ValidationException(
					"Missing entity reference: " + entity + " in " + value);
			}
			
			entity = entities.get(entity);
			if (entity.trim().length() != 0)
			{
				value = value.substring(0, index) +
					entity + (endIndex != -1 ? value.substring(endIndex) : "");
			}
			else
			{
				// An empty replacement also trims the text before it. With x empty, "a %x; b"
				// becomes "a" + " b" = "a b".
				value = value.substring(0, index).trim() +
					(endIndex != -1 ? value.substring(endIndex) : "");
			}
		}
		
		return value;
	}
	
	//---------------------------------------------------------------------------------
	
	/**
	 * Returns the encoder used to handle character entity references 
	 * for the DTD.
	 * @return the encoder which is based on DTD character entity rules
	 */
	public EntityEncoder getEncoder()
	{
		return encoder;
	}
	
	//---------------------------------------------------------------------------------
	
	/**
	 * Loads character entity rules defined in a DTD file of the specified name.
	 * @param text the parsed string containing the type and location of the DTD
	 * @throws Exception if a problem occurs during parsing
	 */
	@SuppressWarnings("unchecked")
	private void loadCharEntities(String text, Path directory)
		throws Exception
	{
		// This expects "!ENTITY % name PUBLIC "id" "file"". If the declaration contains "DTD"
		// anywhere, the file is parsed as a nested DTD into this same parser. Otherwise it is read
		// as a list of character entities.
		StringTokenizer st = new StringTokenizer(text, QUOTE);
		// Ignore the text before the first quoted string
		st.nextToken();
		// Ignore the first quoted string
		st.nextToken();
		// Ignore the text between the quoted strings
		st.nextToken();
		// Second quoted string is the file name
		String fileName = st.nextToken();
		
		// Invoke recursive parsing
		if (text.indexOf(DTD) != -1)
		{
			// DTD name so call parse file recursively
			parseFile(Files.newInputStream(directory.resolve(fileName)), directory);
			return;
		}
		
		// Otherwise treat as encoding source file
		// Find entity file in same location as catalog
		Path entityFile = directory.resolve(fileName);
    	
		String line = null;
		
		try (BufferedReader br = Files.newBufferedReader(entityFile, StandardCharsets.UTF_8);)
		{	
			while ((line = br.readLine()) != null)
			{
				line = line.trim();
				
				// Add character entity mapping to encoder
				if (line.startsWith("<!ENTITY "))
				{
					// Each declaration must sit on one line. Splitting on spaces and quotes makes
					// "<!ENTITY name CDATA "value" ...>" yield name and value without their
					// quotes.
					st = new StringTokenizer(line, SPACE_QUOTE);
					
					// Get the reference name up to the ;
					st.nextToken();
					String name = st.nextToken().trim();
					// Parameter entities in an entity file are skipped.
					if (PERCENT.equals(name))
					{
						continue;
					}
					String value = st.nextToken().trim();
					if (CDATA.equals(value))
					{
						value = st.nextToken().trim();
					}
					encoder.addCharEntityRef(name, value);
				}
			}
		}
	}
	
	//---------------------------------------------------------------------------------
	
	/**
	 * Returns Map of Element objects from the DTD
	 * @return the map of objects describing each element
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Element> getElements()
	{
		// This is the parser's own map, shared by every caller of a cached parser.
		return elements;
	}
	
	//---------------------------------------------------------------------------------
	
	/**
	 * Returns true if this DTD is for the XML family of languages
	 * @return true if this is an XML DTD
	 */
	public boolean isXml()
	{
		return xml;
	}
	
	//---------------------------------------------------------------------------------
	
	/**
	 * Returns the directory containing the DTD file for this parser
	 * @return the directory path
	 * @throws Exception
	 */
	private Path getType(Path dtdFile)
		throws Exception
	{
		// Set the DTD type and protocol for this file 
		dtdName = dtdFile.getFileName().toString();
		
		// Determine the type of the DTD 
		Path directory = dtdFile.getParent();
	 	
	 	// Open the catalog
	 	try (BufferedReader br = FileUtils.getUTF8Reader(directory.resolve(CATALOG));)
	 	{
	    	// Scan for the correct file
		    String line = "";
			// docType holds the id of the last PUBLIC line read. If no line matches the file name,
			// it keeps the last id seen, or stays null when the catalog has no PUBLIC lines. The
			// catalog must exist in the DTD's own folder.
			while ((line = br.readLine()) != null)
			{
				if (line.startsWith(PUBLIC))
				{
					StringTokenizer st = new StringTokenizer(line, QUOTE);
					
					// Ignore the text before the first quoted string
					st.nextToken();
					
					// First quoted string is the type
					docType = st.nextToken().trim();
					
					// Next token is the file e.g. xhtml11.dtd
					String catalogFileName = st.nextToken().trim();
					// This handles a quoted file name, where the tokens are "PUBLIC ", id, " ",
					// file, and the blank token is skipped. It also handles an unquoted one, where
					// the last token is " file" and is trimmed.
					if (catalogFileName.length() == 0)
					{
						// No value so take next one
						catalogFileName = st.nextToken();
					}
					
					if (dtdName.equals(catalogFileName))
					{
						// This is what we are looking for
						return directory;
					}
				}
			}
		}
		
		// Must be the default
		return directory;
	}
	
	//---------------------------------------------------------------------------------
	
	/**
	 * Returns the document type read from the catalog
	 * @return the document type
	 */
	public String getOrigDocType()
	{
		return docType;
	}
	
	//---------------------------------------------------------------------------------
	
	public boolean isBestFit()
	{
		return bestFit;
	}
	
	//---------------------------------------------------------------------------------
	
	private void setBestFit(boolean bestFit)
	{
		this.bestFit = bestFit;
	}
	
	//---------------------------------------------------------------------------------

    public static DTDParser getParser(InputStream dtd, String dtdName)
    throws ValidationException
    {
    	DTDParser parser = null;
    	
        // Locking the map means concurrent first requests for a name build only one parser, and
        // every caller then shares it.
        synchronized(DTDCache)
        {
        	parser = DTDCache.get(dtdName);
            if (parser == null)
            {
            	// The first call for a given name decides the parser. Later calls return the
            	// cached one and never read the stream they are given.
            	parser = deserialise(dtd, dtdName);
            	DTDCache.put(dtdName, parser);
            }
        }
        
    	return parser;	
    }
}
