package com.ibm.storage.common.meta.client;

import com.ibm.storage.common.cli.CLIErrorString;
import com.ibm.storage.common.cli.CLIProviderClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class MetaMethod extends MetaElement {

	/* Rules for the nameless parameter of a method */

	private static final int NAMELESS_PARAM_NO = 0;
	private static final int NAMELESS_PARAM_REQUIRED = 1;
	private static final int NAMELESS_PARAM_OPTIONAL = 2;

	/**
	 * The index order must match QUOTES and the escaped forms built in preprocessCmd. Entry n
	 * replaces \ followed by QUOTES[n], and transposeDecoratedString turns entry n back into
	 * QUOTES[n].
	 */
	private final static String[] ESCAPED_QUOTE_REPLACEMENTS = { "##q", "##dq" };
	private static int ESCAPED_SINGLE_QUOTE = 0;
	private static int ESCAPED_DOUBLE_QUOTE = 1;

	private final static String[] QUOTES = { "'", "\"" };
	private static int SINGLE_QUOTE = 0;
	private static int DOUBLE_QUOTE = 1;

	private static int LOCALHASH = 0;
	private static int GLOBALHASH = 1;

	private final static String FLAG_SPECIFIER = "-";

	/* Miscellaneous objects */

    static final String[] HELP_OPTIONS = { FLAG_SPECIFIER + "help", FLAG_SPECIFIER + "h", FLAG_SPECIFIER + "?" };
	public final static String MONIKER_CLINAME = "name";

	/* Vector of exclusive parameter sets */

	Vector m_exclusiveParamSets = null;

	/* Object used to "morph" a MetaClass if instances of that class are to process differently based on one or more parameters */

	private String m_classOriginalName;

	/* MetaMethod has a built-in notion of a MetaMethod that handles output formatting. Rather than code it into all the commands, we punt in the "transposing" to the Meta */

	MetaMethod m_outputflags;

	/* Vector of parameters associated with this method */

	Vector m_parameters;

	/* Flags associated with this command */

	boolean	m_allowMultipleTargets 		= true;  // boolean used to determine if a Method allows multiple objects as targets (true unless specified otherwise)
	boolean	m_confirm 					= false; // determine if this method requires confirmation from the user if not in quiet mode
    boolean m_intrinsic;                         // boolean used to determine if a MetaMethod is intrinsic or requires the use of a monkier

	/* Objects associated with a method being "based" off of another */

	private MetaMethod m_baseMethod = null;

	/* Handlers and handler facilities. Basically there may be times when we may need to do something a wee-bit different */

	private boolean m_customHandler 				= false; // By default we process the request in the generic MetaMethod manner
	private Vector m_rules 							= new Vector(); // Properties that have rules attached
	private String[] m_propExclusions				= null; // Properties excluded from add operations

	/* Extravalidation facilities. Just in case there's something else that needs to get checked */

	private boolean m_extravalidation = false;

	/* Whether or not a successful operation requires transposing of data down to client */

	private boolean m_rawOutput = false;

	/* Flag specifying if a method is supported */

	private boolean m_supported = true;

	/* Method consumes "output" parameters automagically ls/query based cmdlets */

	private boolean m_useFormatOptions = false;

	/* Flag specifying if a method has a custom error handler */

	private boolean m_customErrorHandler = false;

	/* Target object names parsed from the command line */

	private Vector m_objectNames = null;

	public MetaMethod(String inName, MetaClass parent) {

		super( inName, parent );
 		m_parameters = new Vector();
		m_intrinsic = false;
		return;

	}

	/* Return the base method if it exists */

	public void setBaseMethod( MetaMethod mm ){ m_baseMethod = mm; }

	public MetaMethod getBaseMethod(){

		return (m_baseMethod);

	} // getBaseMethod()

	/**
	 * While the provider is initializing, the plain name is returned so that Move is not renamed.
	 * Afterwards Move becomes "ch" plus the class CLI name, e.g. class "disk" gives "chdisk".
	 */
	public String getCLIName(){

		if( getMotherProvider().isInitializing() ){

			return( super.getCLIName() );

		}

		if( getName().compareTo( "Move" ) == 0 ){

			// The 'Move' method maps to the "ch" prefixed class CLI name

			return( "ch" + getParent().getCLIName() );

		}

		return( super.getCLIName() );

	}

	/**
	 * The prompt comes from the "<Class>.<Method>.confirm" error property. The result is "" when
	 * no confirmation is needed, and missing text is a RuntimeException.
	 */
	public String getConfirmPrompt(){

		String sRet		= "";

		if( confirm() ){

			String res = getParent().getName() + "." + getName() + "." + "confirm";
			String format = getMotherProvider().getErrorProperties().getProperty(res);

			if (format != null ){
				sRet = CLIErrorString.formatError(this, format);
			}

			if (sRet == null || sRet.length() == 0){

				throw new RuntimeException("MetaMethod.getConfirmPrompt:\n" +
				"You need to add a confirm prompt to the " + res + " entry in the deviceerrors.properties file.");

			}
		}

		return (sRet);

	} // getConfirmPrompt()

	/* Returns an array of property names to exclude */

	public String[] getExcludedProperties(){

		return(m_propExclusions);

	}

	/* Return the exclusive parameter sets of this method */

	public Vector getExclusiveParamSets(){

		return( m_exclusiveParamSets);

     }

	/**
	 * Returns null rather than an empty Vector when there are no sets or when every set is GLOBAL,
	 * so callers must check for null.
	 */
	public Vector getLocalExclusiveParamSets(){

		Vector	vRet			= null;

		if(m_exclusiveParamSets != null){

			boolean hasPublic = false;

			for(Enumeration e = m_exclusiveParamSets.elements(); e.hasMoreElements();){

				if(((ExclusiveParamSet)e.nextElement()).getDisplayScope() != META_DISPLAYSCOPE_GLOBAL){

					hasPublic = true;
					break;

				}

			}

			/* Only allocate our Vector if we really need it */

			if(hasPublic){

				vRet	= new Vector();

				for(Enumeration e = m_exclusiveParamSets.elements(); e.hasMoreElements();){

					ExclusiveParamSet exclusive = (ExclusiveParamSet)e.nextElement();

					if(exclusive.getDisplayScope() != META_DISPLAYSCOPE_GLOBAL){

						vRet.add(exclusive);

					}

				}

			}

			return( vRet );

        }

		return( vRet );

     }

	/**
	 * Returns null when no set is GLOBAL, which is the complement of getLocalExclusiveParamSets.
	 */
	public Vector getGlobalExclusiveParamSets(){

		Vector vRet 			= null;

		if(m_exclusiveParamSets != null){

			boolean hasGlobal = false;

			for(Enumeration e = m_exclusiveParamSets.elements(); e.hasMoreElements();){

				if(((ExclusiveParamSet)e.nextElement()).getDisplayScope() == META_DISPLAYSCOPE_GLOBAL){

					hasGlobal = true;
					break;

				}

			}

			/* Only allocate our Vector if we really need it */

			if(hasGlobal){

				vRet	= new Vector();

				for(Enumeration e = m_exclusiveParamSets.elements(); e.hasMoreElements();){

                    ExclusiveParamSet exclusive = (ExclusiveParamSet)e.nextElement();

					if(exclusive.getDisplayScope() == META_DISPLAYSCOPE_GLOBAL){

						vRet.add(exclusive);

					}

				}

			}

			return( vRet );

        }

        return( vRet );

     }

	/* Return the target names, optionally clearing them */

	public String[] getTargetNames(boolean empty){

		// Returns null when there are no names. The array is taken before the names are cleared,
		// so clearing does not empty the returned array.
		String[] strRet = null;

		if(m_objectNames != null && !m_objectNames.isEmpty()){

			strRet = (String[])m_objectNames.toArray(new String[m_objectNames.size()]);

			if(empty) m_objectNames.clear();

		}

		return( strRet );

	}

    public boolean isIntrinsic(){

        return( m_intrinsic );

    }

	/**
	 * Returns the parameters whose property sibling has display scope KEY. The result is never null
	 * and may be empty.
	 */
	public MetaParameter[] getKeys(){

		Vector vect = new Vector();
		MetaParameter[] params = getParameters();

		for( int x = 0; x < params.length; x++ ){

			if( params[x].getPropertySibling() != null &&  params[x].getPropertySibling().getDisplayScope() == META_DISPLAYSCOPE_KEY ){

				vect.add( params[x] );

			}
		}

		return( (MetaParameter[])vect.toArray( new MetaParameter[vect.size()] ) );

	} // getKeys()

	/* Method returns MetaParameter that is defined as being nameless */

	public MetaParameter getNamelessParameter(){

		// The first nameless parameter wins. Returns null when there is none, so callers that
		// dereference the result assume the method has one.
		MetaParameter[] params 	= getParameters();
		MetaParameter mp 		= null;

		for( int x = 0; x < params.length; x++ ) {

			if( params[x].getDisplayScope() == META_DISPLAYSCOPE_NAMELESS ){

				mp = params[x]; break;

			}

		}

		return( mp );

	} // getNamelessParameter()

	/* Given the CLIName of a MetaPrameter locate and return that MetaParameter. */

	public MetaParameter getParamByCLIName( String name ){

		// Lookup order is own parameters, then output flags, then exclusive sets, so an own
		// parameter hides a same-named flag.
		MetaParameter metaParamRet = null;

		metaParamRet = (MetaParameter)getElementByCLIName( name, m_parameters );

		if( metaParamRet == null ){

			if(m_outputflags != null){

				metaParamRet = (MetaParameter)getElementByCLIName( name, m_outputflags.getParameters() );

			}

		}

		if(metaParamRet == null){

			if(hasExclusiveParamSets()){

				for(Enumeration e = m_exclusiveParamSets.elements(); e.hasMoreElements();){

					ExclusiveParamSet epSet = (ExclusiveParamSet)e.nextElement();

					if(null != (metaParamRet = epSet.getParamByCLIName(name))){ break; }

				}

			}

		}

		return( metaParamRet );

	} // getParamByCLIName()

	/* Given the name of a MetaPrameter locate and return that MetaParameter. */

	public MetaParameter getParamByName( String name ) {

		MetaParameter metaParamRet = null;

		metaParamRet = (MetaParameter)getElementByName( name, m_parameters );

		if( metaParamRet == null ){

			if(m_outputflags != null){

				metaParamRet = (MetaParameter)getElementByName( name, m_outputflags.getParameters() );

			}

		}


		if(metaParamRet == null){

			if(hasExclusiveParamSets()){

				for(Enumeration e = m_exclusiveParamSets.elements(); e.hasMoreElements();){

					ExclusiveParamSet epSet = (ExclusiveParamSet)e.nextElement();

					if(null != (metaParamRet = epSet.getParamByName(name))){ break; }

				}

			}

		}

		return( metaParamRet );

	} // getParamByName()

	/* Get a method's list of parameter names */

	public String[] getParameterNames() {

		return( getNames( m_parameters ) );

	} // getParameterNames()

	public MetaParameter[] getParameters(){

		Vector vRet = new Vector();

		if(getDisplayScope() == META_DISPLAYSCOPE_PUBLIC && useFormatOptions()){

			if(hasExclusiveParamSets()){

				for(Enumeration e = new Vector(getExclusiveParamSets()).elements(); e.hasMoreElements();){

					ExclusiveParamSet paramSet = (ExclusiveParamSet)e.nextElement();

					// Sets whose name does not start with this method's name were merged in from
					// other methods, such as helpoptions or outputflags, and are dropped here.
					if(!paramSet.getName().startsWith(getName())){

						getExclusiveParamSets().remove(paramSet);

					}

				}

			}

			if(m_outputflags == null)
				m_outputflags = getMotherProvider().getMethodFromCLICmdName("outputflags");

		}

		vRet.addAll(m_parameters);

		if(hasExclusiveParamSets()){

			for(Enumeration e = getExclusiveParamSets().elements(); e.hasMoreElements();){

				ExclusiveParamSet exParams = (ExclusiveParamSet)e.nextElement();

				for(Enumeration einner = exParams.enumParams(); einner.hasMoreElements();){

					vRet.add(einner.nextElement());

				}

			}

		}

		// addExclusiveParamSet ignores a set whose CLI name is already present, so repeated calls
		// do not grow the list. vRet has already copied the exclusive-set parameters above, so
		// sets added here show up only in later calls.
		MetaMethod helpOptions = getMotherProvider().getMethodFromCLICmdName("helpoptions");

		if(helpOptions != null && helpOptions.hasExclusiveParamSets()){

			for (Enumeration e = helpOptions.getExclusiveParamSets().elements(); e.hasMoreElements();){

				ExclusiveParamSet exParams = (ExclusiveParamSet)e.nextElement();

				addExclusiveParamSet(exParams);

			}

		}

		// Global process outputflags

		if(m_outputflags != null){

			// Output flags come after this method's own parameters, so a lookup by CLI name that
			// scans in order finds the method's own parameter first.
			vRet.addAll(m_outputflags.m_parameters);

			if(m_outputflags.hasExclusiveParamSets()){

				for (Enumeration e = m_outputflags.getExclusiveParamSets().elements(); e.hasMoreElements();){

					ExclusiveParamSet exParams = (ExclusiveParamSet)e.nextElement();

					addExclusiveParamSet(exParams);

				}

			}
		}


		return( (MetaParameter[])vRet.toArray( new MetaParameter[vRet.size()] ) );

	} // getParameters()

	/**
	 * Returns null, not an empty array, when no rules have been added.
	 */
	public MetaProperty[] getPropertiesWithRules(){

		if( !hasRule() ) return (null);

		return( (MetaProperty[])m_rules.toArray(new MetaProperty[0]) );

	}

	public boolean isSupported(){

		return(m_supported);

	}

	/* Returns the syntax for the command */

	public String getUsage(){

		return (getParamHelpTable().getSyntax() );

	} // getUsage()

	public void addRule( MetaProperty property ){

		m_rules.add( property );

	}

	public boolean allowsMultipleTargets(){

		return (m_allowMultipleTargets );

	}

	/* Copies the parameters and exclusive parameter sets as well */

	public Object clone() throws CloneNotSupportedException {

		try{

			// Parameters and exclusive sets are cloned one by one so that values set on the copy
			// do not leak into the original. Other fields keep whatever super.clone() gave them.
			MetaMethod mmCpy = (MetaMethod)(super.clone());

			mmCpy.m_parameters = new Vector();

			for(Enumeration e = m_parameters.elements(); e.hasMoreElements();){

				mmCpy.m_parameters.add(((MetaParameter)e.nextElement()).clone());

			}

			if(hasExclusiveParamSets()){

				mmCpy.m_exclusiveParamSets = new Vector();

				for(Enumeration e = m_exclusiveParamSets.elements(); e.hasMoreElements();){

					mmCpy.m_exclusiveParamSets.add(((ExclusiveParamSet)e.nextElement()).clone());

				}

			}

			return( mmCpy );

		} catch( CloneNotSupportedException cloneException ){

			throw( cloneException );

		}

	} // clone()

	public boolean hasBaseMethod(){

		return( m_baseMethod != null );

	}

	public boolean hasCustomErrorHandler(){

		return (m_customErrorHandler);

	}

	public boolean hasCustomHandler(){

		return( m_customHandler );

	}

	public boolean hasExclusiveParamSets(){

		return (m_exclusiveParamSets != null);

     }

	public boolean hasRule(){

		return( m_rules.size() > 0 );

	}

	/* Execute custom error handler for this method */

	public void performCustomErrorHandler( Object returnval, Object args )
		throws MetaProcessException
	{

		if(hasCustomErrorHandler()){

			try {

				String baseAppLocale = getMotherProvider().getMetaClient().getMetaEnv().getBaseMetaLocale();

				// For example, base locale com/x/app resolves to the class
				// com.x.app.meta.ErrorHandlers, and a method named like Disk_Delete(MetaMethod,
				// Object, Object).
				baseAppLocale = baseAppLocale.replace('/', '.');

				String strClassPath = baseAppLocale+".meta.ErrorHandlers";
				// A missing class or method is not an error; the handler is simply skipped.
				// Handlers may throw only MetaProcessException, because the cast below assumes it.
				Class  dynClass 	= Class.forName(strClassPath);

				// Method name format is "classname_methodname"

				Method mValMethod =
				dynClass.getMethod(	getParent().getName() + "_" + getName(),
									MetaMethod.class,
									Object.class,
									Object.class
								  );


                // The handler class needs an accessible no-argument constructor. If it cannot be
                // instantiated, the handler is silently skipped.
                mValMethod.invoke( dynClass.newInstance(), new Object[] { this, returnval, args } );

			} catch( ClassNotFoundException cnfex ){

				// No error handler class exists -- not really an error

			} catch( NoSuchMethodException nsmex ){

				// The error handler class has no handler for this method -- not really an error

			} catch( IllegalAccessException iaex ){

				iaex.printStackTrace();

			} catch( InvocationTargetException itex ){

				// Rethrow the MetaProcessException raised by the handler

				throw((MetaProcessException)itex.getTargetException());

			} catch( InstantiationException iex ){}


		}

	} // performCustomErrorHandler()

	void setBaseOutputFormat( Hashtable theParams )
	  throws MetaProcessException
	{

		// This changes the base format in place and also makes it current, so setoutput settings
		// last across commands.
		MetaProviderClient mpc = getMotherProvider().getMetaClient();
		MetaOutputFormat format = ((CLIProviderClient)mpc).getBaseOutputFormats();

		buildOutputFormat( format, theParams );

		((CLIProviderClient)mpc).setBaseOutputFormats( format );
		((CLIProviderClient)mpc).setCurrentOutputFormat( format );

	} // setBaseOutputFormat()

	// Flag a method as needing confirmation if not in quiet mode

	void setConfirm(){

		m_confirm = true;

	} // setConfirm()

	void setCurrentOutputFormat( Hashtable theParams )
	  throws MetaProcessException
	{

		// Works on a clone of the base format, so flags given to one command are undone when
		// resetOutputFormat restores a clone of the base.
		MetaProviderClient mpc = getMotherProvider().getMetaClient();
		MetaOutputFormat format = null;

		try{

			format = (MetaOutputFormat)((CLIProviderClient)mpc).getBaseOutputFormats().clone();

		} catch(CloneNotSupportedException cnse){

			cnse.printStackTrace();
			throw new RuntimeException(cnse.getMessage());

		}

		buildOutputFormat( format, theParams );
		((CLIProviderClient)mpc).setCurrentOutputFormat( format );

	} // setCurrentOutputFormat()

	void setCustomHandler(){ m_customHandler = true; }

	/* Globals protocol. If this method is associated with an actual MetaClass, then get all the GLOBAL scoped MetaParameter objects */

	MetaParameter[] getGlobalParams(){

		if( getGlobalMethod() != null ){

			return( getGlobalMethod().getParameters() );

		}

		return( null );

	} // getGlobalParams()

    void setIntrinsic( boolean fIntrinsic ){

            m_intrinsic = fIntrinsic;

    }

    void setIntrinsic( String sIntrinsic ){

            setIntrinsic( MetaElement.getBoolean( sIntrinsic ) );

    }

	void setMultipleTargets( boolean bSet ){

		m_allowMultipleTargets = bSet;

	}

	void setMultipleTargets( String sSet ){

		setMultipleTargets( MetaElement.getBoolean( sSet ) );

	} // setMultipleTargets()

	/* Based on what the method can accept, determine it's rule for a nameless MetaParameter (required, optional, none ) */

	int getNamelessRule( MetaParameter[] params ){

		// Only the first nameless parameter decides the result: a non-optional one is required,
		// otherwise it is optional.
		int nRet = NAMELESS_PARAM_NO;

		for( int x = 0; x < params.length; x ++ ) {

			if( params[x].getDisplayScope() != META_DISPLAYSCOPE_NAMELESS ) continue;

			if( !params[x].isOptional() ) {

				nRet = NAMELESS_PARAM_REQUIRED;

			} else {

				nRet = NAMELESS_PARAM_OPTIONAL;

			}
			break;

		}

		return( nRet );

	} // getNamelessRule()

	/* Reads target names from STDIN until the end of input */

	void getNamesFromStdin( Vector names ){

		// Reads until end of input, trimming each line and skipping blank lines.
		try {

			BufferedReader br = new BufferedReader( new InputStreamReader( System.in ) );
			String theCmdArgs;

			while( null != ( theCmdArgs = br.readLine() ) ){

			theCmdArgs = theCmdArgs.trim();
				if( theCmdArgs.compareTo( "" ) != 0 ) {

					names.add( theCmdArgs );

				}

			} // while

		} catch( IOException ioe ) {

			throw new RuntimeException( "getNamesFromStdin: java.io.IOException" );

		}

		return;

	} // getNamesFromStdin()

	/* Method returns an instance of ParamHelpTable */

	ParamHelpTable getParamHelpTable(){

		Vector vect = new Vector();
		MetaParameter[] params = getParameters();

		for( int x = 0; x < params.length; x++ ){

				vect.add( params[x] );

		}

		return( new ParamHelpTable( this, vect.elements() ) );

	} // getParamHelpTable()

	void setRawOutput(){

		m_rawOutput = true;

	} // setRawOutput()

	boolean isRawOutput(){

		return( m_rawOutput );

	}


	/**
	 * Only non-optional input parameters count as required. Returns null, not an empty array, when
	 * there are none.
	 */
	MetaParameter[] getRequiredParams(){

		Vector vect					= new Vector();
		MetaParameter mP			= null;

		for( Enumeration enumeration = m_parameters.elements(); enumeration.hasMoreElements(); ){

			mP = ( (MetaParameter)enumeration.nextElement() );

			if( !mP.isOptional() && mP.isIn() ){

				vect.add( mP );

			}

		}

		if( vect.size() > 0 ){

			return( (MetaParameter[])vect.toArray( new MetaParameter[vect.capacity()] ) );

		}

		return( null );

	} // getRequiredParams()

	void setUnsupported(){

		m_supported = false;

	}

	void setUseFormatOptions(){

		m_useFormatOptions = true;

	}

	/* Converts a ValueArray to a list of CLINAmes */

	static String[] getValues( ValueArray va ) {

		Vector vItems = new Vector();

		for( Enumeration e = va.enumValueArray().elements(); e.hasMoreElements(); ){

			vItems.add( ((ValueArrayItem)e.nextElement()).getCLIName() );

		}

		return( (String[])vItems.toArray( new String[vItems.size()] ) );

	} // getValues()

	void setCustomErrorHandler(){

		m_customErrorHandler = true;

	} // setCustomErrorHandler()

	void setExtraValidation(){

		m_extravalidation = true;

	} // setExtraValidation()

	/* Find that method param necessary to morph the class if the class is a morphing class */

	MetaParameter getMorphingParam(){

		// The first parameter of data type morph is the morphing parameter, and null means there
		// is none.
		MetaParameter mp		= null;
		MetaParameter[] params 	= getParameters();

		for( int x = 0; x < params.length; x++ ) {

			if( params[x].getDataType() != META_TYPE_MORPH ) continue;

			mp = params[x]; break;

		}

		return( mp );

	} // getMorphingParam()

	void addAppResources( BufferedWriter ow, Vector vUnits )
	  throws IOException
	{

		super.addAppResources( ow, vUnits );

		for( Enumeration enumeration = m_parameters.elements(); enumeration.hasMoreElements(); ){

			MetaElement me = (MetaElement)(enumeration.nextElement());

			me.addAppResources( ow, vUnits );

		}

		return;

	} // addAppResources()

	void addErrorResources( Vector errors ){

		if( hasValueArray() ){

			getValueArray().addErrorResources( errors );

		}

		return;

	} // addErrorResources()

	void addExclusiveParamSet(ExclusiveParamSet set){

		if(m_exclusiveParamSets == null){

			m_exclusiveParamSets = new Vector();

		}

		// The first set with a given CLI name is kept and later duplicates are ignored. The Vector
		// is created even if the set is then dropped.
		if( MetaElement.getElementByCLIName(set.getCLIName(), m_exclusiveParamSets) == null) m_exclusiveParamSets.add(set);


	}

	/**
	 * Only duplicate names are rejected; duplicate CLI names are not checked.
	 */
	void addParameter( MetaParameter param ){

        if( getElementByName( param.getName(), m_parameters ) != null ){

            throw new RuntimeException( "Parameter " + param.getName() + " already defined" );

        }

		m_parameters.add( param );

	} // addParameter()

	void buildOutputFormat( MetaOutputFormat format, Hashtable theParams ) throws MetaProcessException {

		if( theParams != null ) {

			MetaParameter mP;

			if( null != ( mP = (MetaParameter)theParams.get( "fmt" ) ) ) {

				format.setFormatType( mP.getValue() );

			}

			if( null != ( mP = (MetaParameter)theParams.get( "delim" ) ) ) {

				format.setDelimChars( mP.getValue() );

			}

			if( null != ( mP = (MetaParameter)theParams.get( "p" ) ) ) {

				format.setPager( mP.getValue() );

			}

			if( null != ( mP = (MetaParameter)theParams.get( "hdr" ) ) ) {

				format.setHeader( mP.getValue() );

			}

			if( null != ( mP = (MetaParameter)theParams.get( "r" ) ) ) {

				format.setPagerRows( mP.getValue() );

			}

			if( null != ( mP = (MetaParameter)theParams.get( "bnr" ) ) ) {

				format.setBanner( mP.getValue() );

			}

			if( null != ( mP = (MetaParameter)theParams.get( "v" ) ) ) {

				format.setVerbose( mP.getValue() );

			}

			// -s and -l set the depth from the flag's name and ignore its value. If both are
			// given, -l wins because it is applied last.
			if( null != ( mP = (MetaParameter)theParams.get( "s" ) ) ) {

				format.setdepth( "s" );

			}

			if( null != ( mP = (MetaParameter)theParams.get( "l" ) ) ) {

				format.setdepth( "l" );

			}

			if( null != ( mP = (MetaParameter)theParams.get( "quiet" ) ) ) {

				format.setQuiet( mP.getValue() );

			}

		}

		// Help and raw output methods force their own format type

		if( getCLIName().compareTo( "help" ) == 0 ) {

			// This overrides any -fmt given above, and help takes precedence over raw output.
			format.setFormatType( 5 );

		} else if( isRawOutput() ){

			format.setFormatType( 4 );

		}

		return;

	} // buildOutputFormat()

	/* Returns whether this method requires confirmation */

	boolean confirm(){

		return (m_confirm);

	} // confirm()

	/* Converts a single quoted string to a simple string suitable for adding to a flag-value HashMap */

	static String constructString( String key, String orgCommandLine ) {

		// The key must occur in the line and be followed by a space. For example, key -desc in "mk
		// -desc 'a b' x" gives "a b". An unquoted value gives "".
		String sRet = "";
		String strArg = orgCommandLine.substring( orgCommandLine.indexOf( key ) );

		strArg = strArg.substring( strArg.indexOf( " " ) );

		/* Remove leading whitespace */

		while( strArg.substring( 0,1 ).compareTo( " " ) == 0 ) strArg = strArg.substring( 1 );

		if( strArg.startsWith( QUOTES[DOUBLE_QUOTE] ) || strArg.startsWith( QUOTES[SINGLE_QUOTE] ) ) {

			sRet = strArg.substring( 1, strArg.indexOf( strArg.substring( 0,1 ) , 1 ) );

		}

		return( sRet );

	} // constructString()

	/* Identify properties that are to be excluded from the add operations */

	void excludedProperties( String excludes ){

		m_propExclusions = MetaElement.breakString( excludes, "," );

	}

	/* Splits the accepted flags into local and global hashes, applies the global output format and validates the local parameters */

	Hashtable[] preSetAndValidate( Hashtable acceptedFlags, int namelessRule, String[] objectNames )
		throws MetaProcessException
	{

		MetaElement mParent;

		// Either slot may stay null when no flag falls into it. Keys are CLI names, so a later
		// parameter with the same CLI name replaces the earlier one.
		Hashtable[] hashes = new Hashtable[2];

		for( Enumeration e = acceptedFlags.elements(); e.hasMoreElements(); ){

			MetaParameter mp = (MetaParameter)e.nextElement();

			// A parameter whose owning method is NATIVE is routed by its own scope. Any other
			// parameter is routed by its owning method's scope, and GLOBAL goes to the global
			// hash.
			if(mp.getMethodParent().getDisplayScope() == META_DISPLAYSCOPE_NATIVE){

				mParent = mp;

			}else{

				mParent = mp.getMethodParent();

			}

			if(mParent.getDisplayScope() == META_DISPLAYSCOPE_GLOBAL){

				if(hashes[GLOBALHASH] == null){

					hashes[GLOBALHASH] = new Hashtable();

				}

				hashes[GLOBALHASH].put(mp.getCLIName(), mp);

			}else{

				if(hashes[LOCALHASH] == null){

					hashes[LOCALHASH] = new Hashtable();

				}

				hashes[LOCALHASH].put(mp.getCLIName(), mp);

			}

		}

		// Process global parameters first

		setCurrentOutputFormat(hashes[GLOBALHASH]);

		// The current output format is already set before this validation runs, so a validation
		// failure still leaves output formatted. validateparams resets the format afterwards.
		validateParamSet(hashes[LOCALHASH], namelessRule, objectNames);

		return (hashes);

	} // preSetAndValidate()

	static String preprocessCmd( MetaMethod mm, String originalcommand )
		throws MetaProcessException
	{

		String testString = originalcommand;
		String[] escapedQuotes = { "\\" + QUOTES[SINGLE_QUOTE], "\\" + QUOTES[DOUBLE_QUOTE] };
		String[] quotes = { QUOTES[SINGLE_QUOTE], QUOTES[DOUBLE_QUOTE] };
		int index = 0;

		// Process escapedQuotes first

		for (int n = 0; n < escapedQuotes.length; n++) {
			index = 0;
			// Escaped quotes are swapped for placeholders before counting, so they do not upset
			// the balance check. For example it\'s becomes it##qs. transposeDecoratedString puts
			// them back later.
			while (-1 != (index = testString.indexOf(escapedQuotes[n]))) {
				testString = testString.substring(0, index)
						+ ESCAPED_QUOTE_REPLACEMENTS[n]
						+ testString.substring(index + escapedQuotes[n].length());
			}
		}
		// make sure there's balance in the quotes
		for (int n = 0; n < quotes.length; n++) {
			index = 0;
			int quoteCount = 0;
			int position = 0;
			// Each quote kind is counted on its own, so "it's" fails on the single quote even
			// though the double quotes balance.
			while (-1 != (index = testString.indexOf(quotes[n], position))) {
				quoteCount ++;
				position = index+1;
			}
			// if the count is > 0 and not evenly divisible by two, it's no good
			if ((quoteCount > 0) && ((quoteCount % 2) != 0)) {
				throw new MetaProcessException(mm, "syntax.unmatchedquotes", new Object[] {quotes[n]});
			}
		}
	  return testString;
	}

	/* Execute the extra validation method for this method */

	void executeExtraValidation()
		throws MetaProcessException
	{

		if( m_extravalidation ){

			try {

				String baseAppLocale = getMotherProvider().getMetaClient().getMetaEnv().getBaseMetaLocale();

                baseAppLocale = baseAppLocale.replace('/', '.');

                String strClassPath = baseAppLocale+".meta.Validations";
                Class  dynClass = Class.forName(strClassPath);

				// Method name format is "classname_methodname"

				Method mValMethod =
				dynClass.getMethod(	getParent().getName() + "_" + getName(), MetaMethod.class );


				// This uses the same lookup scheme as the error handlers, but with the
				// meta.Validations class and a single MetaMethod argument. It runs only when extra
				// validation is enabled.
				mValMethod.invoke( dynClass.newInstance(), new Object[] { this } );


			} catch( ClassNotFoundException cnfex ){

				// No validation class exists -- not really an error

			} catch( NoSuchMethodException nsmex ){

				// The validation class has no validation for this method -- not really an error

			} catch( IllegalAccessException iaex ){

				// Can't access the optional validation method

			} catch( InvocationTargetException itex ){

				// Rethrow the MetaProcessException raised by the validation

				throw((MetaProcessException)itex.getTargetException());

			} catch( InstantiationException iex ){}


		}

		return;

	} // executeExtraValidation()

	void formatQueryException( Hashtable paramHash,  String[] objNames )
		throws MetaProcessException
	{

		String and = getMotherProvider().getErrorProperties().getProperty( "app.wql.and" );
		String or = getMotherProvider().getErrorProperties().getProperty( "app.wql.or" );
		String named = getMotherProvider().getErrorProperties().getProperty( "app.wql.named" );
		StringBuffer argPart = new StringBuffer( "" );
		StringBuffer objectPart = new StringBuffer( "" );

		if( paramHash == null ) paramHash = new Hashtable();

		int counter = 0;

		int nParams = paramHash.size();

		// Hashtable enumeration order is not insertion order, so the order of filters in the
		// message varies. Three filters a, b, c read "a = 1, b = 2 and c = 3", and two read "a = 1
		// and b = 2".
		for( Enumeration enumeration = paramHash.elements(); enumeration.hasMoreElements(); ){

			MetaParameter mp = (MetaParameter)(enumeration.nextElement());

			if( ( counter == nParams - 1 ) && ( nParams > 1) ){

					argPart.append( " " + and + " " );

			}

			String value = ( mp.hasValueArray() ) ? mp.getValueArray().getItemFromName( mp.getValue() ).getCLIName() : mp.getValue();

			argPart.append(	mp.getCLIName() + " = " + value );

			if( ( counter < nParams - 1 ) && ( nParams > 1 ) && ( counter != nParams - 2 ) ){

				argPart.append(", " );

			}

			counter++;
		}

		counter = 0;

		// objNames must not be null. Two names read "named x or y" and three read "named x, y or
		// z". The method always ends by throwing.
		int nObjNames = objNames.length;

		if( nObjNames > 0 ){

			objectPart.append( " " + named + " " );

		}

		for( int x = 0; x < nObjNames; x++ ) {


			if( ( counter == nObjNames - 1 ) && ( nObjNames > 1 ) ){

				objectPart.append( " " + or + " " );

			}

			objectPart.append( objNames[x] );

			if( ( counter < nObjNames - 1 ) && ( nObjNames > 2 ) && ( counter != nObjNames - 2 ) ){

				objectPart.append( ", " );

			}

			counter++;

		} // for

		throw new MetaProcessException(
			"app.common.ls.wql.noinstances", new Object[]{ getParent().getDisplayName(), objectPart.toString(), argPart.toString() }, getMotherProvider().getErrorProperties() );

	} // formatQueryException()

	boolean hasExtraValidation(){

		return( m_extravalidation );

	} // hasExtraValidation()

	/* Alters the class to be instantiated as a MorphedClass with the specified morph value */

	void morphClass(){

		MetaParameter mpMorph		= null;

		// Cleared on every call so that validateparams restores the class name only after a morph
		// done by this call.
		m_classOriginalName = "";

		if( getParent().getDataType() == META_TYPE_MORPH ) {

			mpMorph = getMorphingParam();

			if( mpMorph == null ){ throw new RuntimeException( "MetaMethod.morphClass: Apparently the morphing MetaParameter hasn't been defined for the " + getParent().getName() + " class." ); }

			// Morphs only when the morphing parameter's value equals its default. A parent of data
			// type morph must define such a parameter.
			if( mpMorph.getValue().compareTo( mpMorph.getDefault() ) == 0 ) {

			   	m_classOriginalName = getParent().getName();
  				((MetaClass)getParent()).morph( mpMorph.getValue() );

			}

		}

		return;

	} // morphClass()

	void processFlagParam( MetaMethod mm, String flag, Hashtable acceptedFlags, StringTokenizer tokenizedCommands, String originalcommand )
		throws MetaProcessException
	{

		MetaParameter[] allParams 	= mm.getParameters();
		Vector parameterList 		= new Vector();
		String strParsed 			= "";
		MetaParameter mP 			= null;

		if( !flag.startsWith( FLAG_SPECIFIER ) ) throw new MetaProcessException(this, "syntax.unknownparameterspecifier", new Object[]{ flag } );

		/* Flag must have a parameter specifier */

		if( flag.substring(1).length() <= 0 ){

			throw new MetaProcessException(mm, "syntax.missingparameterspecifier", null  );

		}

		// acceptedFlags is keyed by CLI name without the leading -, so a flag given twice is
		// rejected.
		if( acceptedFlags.get( flag.substring(1) ) != null ){

			throw new MetaProcessException(mm, "syntax.flagalreadyspecified", new Object[]{ flag } );

		}

		for( int x = 0; x < allParams.length; x++ ) {

			parameterList.add( allParams[x] );

		}

		mP = (MetaParameter)getElementByCLIName( flag.substring(1), parameterList );

		// A nameless parameter may not be named as a flag. The CLI name of a nameless parameter
		// always fails here.
		if ((mP != null) && (mP.getDisplayScope() == META_DISPLAYSCOPE_NAMELESS)) {

			// extra safety net just in case an object name begins with a '-'

			throw new MetaProcessException(mm, "syntax.commandformattedincorrectly", new Object[]{ mm.getCLIName() } );
		}

		if( mP == null ){

			// Points towards the fact that we get automagically outputflags

			if(mm.m_outputflags != null){

				mP = mm.m_outputflags.getParamByCLIName(flag.substring(1));

			}

			if(mP == null){

				throw new MetaProcessException(mm, "syntax.unknownparameterspecifier", new Object[]{ flag.substring(1) } );

			}

		}

		/* We have a flag. We have to determine if the param is applicable to the command */

		if( mP.hasValueArray() ){

			ValueArray va = mP.getValueArray();

			try {

				strParsed = tokenizedCommands.nextToken();

			} catch( Exception e ){

				throw new MetaProcessException(mm, "syntax.flagmissingvalue", new Object[]{ FLAG_SPECIFIER + mP.getCLIName() } );

			}

			// A bit value array takes the raw token as it is, with no check against the item list.
			if( va instanceof BitValueArray ){

					mP.setValue( strParsed );

			} else {

					ValueArrayItem vaI = (ValueArrayItem)getElementByCLIName( strParsed, va.enumValueArray() );

					if( vaI == null ) {

						// The message lists every valid value except the last, then the last one
						// separately. Values a, b, c give "a, b" and "c".
						String[] validVals = getValues( va );
						StringBuffer strVals = new StringBuffer( "" );

						for( int x = 0; x < validVals.length - 1; x++ ){

							strVals.append( validVals[x] );

							if( x != validVals.length - 2 ){

								strVals.append( ", " );

							}

						}

						throw new MetaProcessException(mm, "syntax.notvaluearrayitem", new Object[]{ FLAG_SPECIFIER + mP.getCLIName(), strVals.toString(), validVals[validVals.length - 1] } );

					} else {

						mP.setValue( strParsed );

					}

			}

		} else if (	( mP.getDataType() == META_TYPE_BOOLEAN )	||	( mP.getDataType() == META_TYPE_MASKED ) ) {

			// A boolean becomes "true" and a masked value "". Neither consumes a value token.
			if( mP.getDataType() == META_TYPE_BOOLEAN ){

				mP.setValue( "true" );

			} else {

				mP.setValue( "" );

			}

		} else {

			try {

				strParsed = tokenizedCommands.nextToken();

			} catch( Exception e ){

				throw new MetaProcessException(mm, "syntax.flagmissingvalue", new Object[]{ FLAG_SPECIFIER + mP.getCLIName() } );

			}

			/* Check to determine if we have another flag instead of a key */

			if( strParsed.startsWith( FLAG_SPECIFIER ) ) throw new MetaProcessException(mm, "syntax.badparameterformat", new Object[]{ strParsed, mP.getCLIName() } );

			// For example, with a delimiter of "," the value "a,b," is rejected. An unquoted value
			// starting with - is rejected above, but '-5' passes because it starts with a quote.
			if( mP.getDataType() == META_TYPE_STRINGARRAY ){

				if( strParsed.endsWith( mP.getDelimiter() ) ) throw new MetaProcessException(mm, "syntax.badparameterformat", new Object[]{ strParsed, mP.getCLIName() } );

			}
			/* Higher level parsing may have left commands in the form of "blah"<whitespace> We peel everything after the closing quote */

			if( strParsed.startsWith( QUOTES[DOUBLE_QUOTE] ) || strParsed.startsWith( QUOTES[SINGLE_QUOTE] ) ) {

				// Runs before the whitespace check, so a quoted value with spaces still needs
				// allowWhitespace.
				strParsed = parseQuotedValue( tokenizedCommands, strParsed );

			}

			/* Whitespace control. Parameters by their nature are not whitespace capable unless explicitly allowed */

			if ( !mP.allowWhitespace() ) {

				if( -1 != strParsed.indexOf( " " ) ){

					throw new MetaProcessException(this, "syntax.unsupportedcharacters", new Object[]{ mP.getCLIName(),strParsed } );

				}

			}

			mP.setValue( strParsed );

		}

		/* Add key-value pair to hashtable of flags */

		acceptedFlags.put( mP.getCLIName(), mP  );

		return;

	} // processFlagParam()

	/* Processes the native commands setoutput and help */

	void processNativeCommand( MetaMethod method, StringTokenizer tokenizedCommands, String originalcommand )
		throws MetaProcessException
	{

		String strParsed 			= "";
		MetaProviderClient mpc 		= getMotherProvider().getMetaClient();
		Hashtable acceptedFlags 	= new Hashtable();
		StringTokenizer strTok;


		try {

			if( method.getCLIName().compareTo( "setoutput" ) == 0 ) {

				// setoutput with no arguments shows its own help. The base format is still rebuilt
				// afterwards from the empty flag set.
				if( tokenizedCommands.countTokens() == 0 ) {

					MetaMethod help = getMotherProvider().getMethodFromCLICmdName( "help" );

					help.getParamByName( "CommandName" ).setValue( "setoutput" );

					mpc.executeHelpCommand( help );
					mpc.output();
					mpc.processCompleted();

				} else {

					while( tokenizedCommands.hasMoreTokens() ) {

						strParsed = tokenizedCommands.nextToken();

						processFlagParam( method, strParsed, acceptedFlags, tokenizedCommands, originalcommand );

					}

				}

				setBaseOutputFormat( acceptedFlags );

			} else if( method.getCLIName().compareTo( "help" ) == 0 ) {

				// Manually grab the argument immediately following the help. Grab the remainder of the command line and throw
				// it into the helper method

				strTok = new StringTokenizer( originalcommand );

				// The original line is re-tokenized, and its first token, the help command itself,
				// is discarded.
				strTok.nextToken(); //Throwaway help

				while( strTok.hasMoreTokens() ) {

					strParsed = strTok.nextToken();

					if( strParsed.startsWith( FLAG_SPECIFIER ) ) {

						processFlagParam( method, strParsed, acceptedFlags, strTok, originalcommand );

						continue;

					}

					// Only the last token may be a command name, and it must be listed in the
					// device command properties, lowercased.
					if( strTok.countTokens() == 0 ){

						/* Check in conjunction with the Properties file */

						try {

							if( null != ( getMotherProvider().getDeviceCmds().getProperty( strParsed.toLowerCase() ) ) ) {


							} else {

								// Thrown only so that the catch below reports
								// syntax.commandnotfound.
								throw new MissingResourceException( null, null, null );

							}

						} catch( MissingResourceException mre ) {

							throw new MetaProcessException(this, "syntax.commandnotfound", new Object[] { strParsed } );

						}

					} else {

						// Only one method name arg allowed

						throw new MetaProcessException(method, "syntax.commandformattedincorrectly", new Object[]{ method.getCLIName() } );

					}

					method.getNamelessParameter().setValue( strParsed );
					acceptedFlags.put( method.getNamelessParameter().getName(), method.getNamelessParameter() );

				}

				// Validate the command string against expected parameters

				Vector names = new Vector();

				names.add( method.getParamByName( "CommandName" ).getValue() );

				method.preSetAndValidate( acceptedFlags, getNamelessRule( method.getParameters() ), (String[]) names.toArray( new String[names.size()] ) );

				try {

					 mpc.executeHelpCommand( method );

				} catch( RuntimeException ex ){

					throw( ex );

				} finally {

					// Output, format reset and completion run even when executing help fails.
					mpc.output();
					resetOutputFormat();
					mpc.processCompleted();

				}

			}

		} catch( NoSuchElementException nonsuch ){

			throw new MetaProcessException(this, "syntax.commandformattedincorrectly", new Object[]{ method.getCLIName() } );

		}

		return;

	} // processNativeCommand()

	void reset(){

		for( Enumeration e = m_parameters.elements(); e.hasMoreElements(); ){

			((MetaParameter)e.nextElement()).reset();

		}

		if(m_outputflags != null){

			for( Enumeration e = m_outputflags.m_parameters.elements(); e.hasMoreElements(); ){

				((MetaParameter)e.nextElement()).reset();

			}

			if(m_outputflags.hasExclusiveParamSets()){

				for(Enumeration e = m_outputflags.getExclusiveParamSets().elements(); e.hasMoreElements();){

					((ExclusiveParamSet)e.nextElement()).reset();

				}

			}

		}

		/* Drop exclusive param sets that don't belong to this method (except for help) */

		if(hasExclusiveParamSets()){

			// Help keeps the exclusive sets merged into it, while other methods drop sets named
			// for other methods.
			if(getCLIName().compareTo("help") != 0){

				for(Enumeration e = new Vector(getExclusiveParamSets()).elements(); e.hasMoreElements();){

					ExclusiveParamSet paramSet = (ExclusiveParamSet)e.nextElement();

					if(!paramSet.getName().startsWith(getName())){

						getExclusiveParamSets().remove(paramSet);

					}

				}

			}

			for(Enumeration e = getExclusiveParamSets().elements(); e.hasMoreElements();){

				((ExclusiveParamSet)e.nextElement()).reset();

			}

		}

		// m_outputflags is cleared at the end, so the next getParameters call resolves it again.
		MetaProperty[] mprops = ((MetaClass)getParent()).getProperties();

		for (int i = 0; i < mprops.length; i++)	mprops[i].reset();

		/* Drop the global output flags */

		m_outputflags = null;

	} // reset()

	void resetOutputFormat() throws RuntimeException {

		MetaProviderClient mpc = getMotherProvider().getMetaClient();
		MetaOutputFormat format = null;

		try{

			// The current format goes back to a fresh clone of the base, so later commands do not
			// see per-command flags.
			format = (MetaOutputFormat)((CLIProviderClient)mpc).getBaseOutputFormats().clone();

		} catch(CloneNotSupportedException cnse){

			cnse.printStackTrace();
			throw new RuntimeException(cnse.getMessage());

		}

		if( format != null ){

			((CLIProviderClient)mpc).setCurrentOutputFormat( format );

		}

	} // resetOutputFormat()

	/* STUB */

	String getSyntax(){ return( "" ); }

	static String transposeDecoratedString( String value ){

		String[] quotes = { QUOTES[SINGLE_QUOTE], QUOTES[DOUBLE_QUOTE] };

		// Restore escaped quotes from their placeholders

		String sRet = value == null ? "" : value;
		int index = 0;

		// Any literal ##q or ##dq already in user input also comes back as a quote. The two
		// placeholders never overlap, so the order of the passes does not matter. A null value
		// gives "".
		for( int n = 0; n < ESCAPED_QUOTE_REPLACEMENTS.length; n++ ){

			index = 0;

			while( -1 != ( index = sRet.indexOf( ESCAPED_QUOTE_REPLACEMENTS[n] ) ) ) {

				sRet =
				sRet.substring( 0, index ) +
				quotes[n] +
				sRet.substring( index + ESCAPED_QUOTE_REPLACEMENTS[n].length() );

			}

		}

		return( sRet );

	} // transposeDecoratedString()

	boolean useFormatOptions(){

		return( m_useFormatOptions );

	}

	String[] validateObjects( MetaProviderClient mpc, String[] objNames ){

		Vector vRet = new Vector();

		for( int x = 0; x < objNames.length; x++ ) {

			String objectName = objNames[x];

			// An instance is valid only when validateInstance finds it. Invalid names are
			// reported and skipped without throwing, so the remaining names are still processed
			// and the result may be empty.
			if( MetaProviderClient.MPC_OBJECT_FOUND == mpc.validateInstance( this, objectName ) ){

				vRet.add( objectName );

		   	} else {

				mpc.handleCommandException( new MetaProcessException( "syntax.objectnotexist", new Object[]{ getParent().getDisplayName(), objectName }, getMotherProvider().getErrorProperties() ) );

			}

		}

		return( (String[])vRet.toArray( new String[vRet.size()] ) );

	}

	/* Check a MetaMethod's parameter sets for validity */

	void validateParamSet( Hashtable params, int namelessRule, String[] objectNames )
		throws MetaProcessException
	{

		MetaParameter[] reqParams = getRequiredParams();

		// Loop through the ParameterSet's parameters and find all MetaParameter objects that are dependent on another
		// MetaParameter ( if it is required, then that MetaParameter has been defined )

		if( params != null ){

			for( Enumeration e = params.elements(); e.hasMoreElements(); ){

				MetaParameter mpTest = (MetaParameter)e.nextElement();

				// If the MetaParamter we are checking has a dependency associated with it

				if( mpTest.hasDependency() ){

					// check the dependent MetaParameter to see if that MetaParameter is defined

					if( params.get( getElementByName( mpTest.getDependency(), m_parameters  ).getCLIName() ) == null ) {

						// A dependency must name a parameter of this method itself. Exclusive sets
						// and output flags are not searched.
						throw new MetaProcessException(this, "syntax.missingdependency", new Object[]{ mpTest.getCLIName(), getElementByName( mpTest.getDependency(), m_parameters  ).getCLIName() } );

					}

				}

			}

		}

		if( reqParams != null && reqParams.length > 0 ) {

			for( int n = 0; n < reqParams.length; n++ ){

				// Skip empty slots in the required parameter array

				if( reqParams[n] == null ) continue;

				// A required nameless parameter is satisfied by the target object names

				if( reqParams[n].getDisplayScope() == META_DISPLAYSCOPE_NAMELESS && namelessRule == NAMELESS_PARAM_REQUIRED && objectNames != null ) {

					continue;

				}

				/* This case happens if there's no cmdline params specified and a required param is required */

				if( params == null) {

					throw new MetaProcessException(this, "syntax.missingreqiredparameter", new Object[]{ reqParams[n].getDisplayScope() ==  META_DISPLAYSCOPE_NAMELESS ? reqParams[n].getCLISyntax() : FLAG_SPECIFIER + reqParams[n].getCLIName() } );

				}

				if( params != null || params.get( reqParams[n].getCLIName() ) == null ){

					if(params.get( reqParams[n].getCLIName() ) == null) {

						if( !reqParams[n].hasAlternate() || ( params.get( reqParams[n].getAlternate().getCLIName() ) == null ) ){

							throw new MetaProcessException(this, "syntax.missingreqiredparameter", new Object[]{ reqParams[n].getDisplayScope() ==  META_DISPLAYSCOPE_NAMELESS ? reqParams[n].getCLISyntax() : reqParams[n].getCLIName() } );

						}

						MetaParameter mpAlt = (MetaParameter)params.get( reqParams[n].getAlternate().getCLIName() );
						MetaParameter mpPrimary = reqParams[n];
						int orgDataType = mpPrimary.getDataType();

						// Set primary value from the alternate for soon to follow validation

						mpPrimary.setDataType( mpAlt.getDataType() );
						// The alternate's data type is borrowed so that setValue treats the value
						// as the alternate's type, and then the primary's own type is put back.
						mpPrimary.setValue( mpAlt.getValue() );
						mpPrimary.setDataType( orgDataType );

						// From here on the hash holds the primary under its own CLI name, and the
						// alternate entry is gone.
						params.put( mpPrimary.getCLIName(), mpPrimary );
						params.remove( reqParams[n].getAlternate().getCLIName() );

					} else if( reqParams[n].hasAlternate() || reqParams[n].hasPrimary() ){

						String primaryObj = "";
						String alternateObj = "";

						if( reqParams[n].hasAlternate() ){

							primaryObj		= reqParams[n].getCLIName();
							alternateObj	= reqParams[n].getAlternate().getCLIName();

						} else {

							primaryObj	= reqParams[n].getPrimary().getCLIName();
							alternateObj = reqParams[n].getCLIName();

						}

						/* Primary and alternate may not both be specified */

						if( ( params.get( primaryObj ) != null ) && ( params.get( alternateObj ) != null ) ){

							throw new MetaProcessException(this, "syntax.illegalalternatespecifier", new Object[]{ primaryObj, alternateObj } );

						}

					}

				}

			}

		}

		// Methods that require a target must have one

		if( namelessRule == NAMELESS_PARAM_REQUIRED && objectNames == null ) throw new MetaProcessException(this, "syntax.commandformattedincorrectly", new Object[]{ getCLIName() } );

		return;

	} // validateParamSet()

	/* Peel off the method name of originalcommand and validate the paramters */

	void validateparams(StringTokenizer tokenizedCommands, String originalcommand)
	  throws MetaProcessException
	{

		String strParsed 				= "";
		Vector vCachedMessages 			= new Vector();
		Hashtable acceptedFlags			= new Hashtable();
		MetaParameter[] parameterList	= getParameters();

		boolean namelessFromStdin 		= false;
		int namelessParamRule 			= NAMELESS_PARAM_NO;
		CLIProviderClient mpc 			= null;

		/* Reset the list of target object names */

		m_objectNames = new Vector();

		try {

			if( getDisplayScope() == META_DISPLAYSCOPE_NATIVE ) {

	        processNativeCommand( this, tokenizedCommands, originalcommand );

				return;

			}

			namelessParamRule = getNamelessRule( parameterList );

			// A trailing - means the target names come from standard input. This is allowed only
			// when the method has a nameless parameter, and it blocks until end of input.
			if( originalcommand.endsWith( "-" ) ) {

				if( ( namelessParamRule == NAMELESS_PARAM_REQUIRED ) || ( namelessParamRule == NAMELESS_PARAM_OPTIONAL )  ){

					getNamesFromStdin( m_objectNames );

					namelessFromStdin = true;

					// Rebuild the command from the remaining tokens, dropping the trailing '-'

					StringBuffer strBuff = new StringBuffer();

					// Each token is re-joined with a trailing space, and the cut falls before " -
					// " or a leading "- ". For example, remaining tokens -v true - give "-v true",
					// and a lone - gives "".
					while( tokenizedCommands.hasMoreTokens() ) {

						strBuff.append( tokenizedCommands.nextToken() + " " );

					}

					String newCommand = "";

					if( strBuff.toString().indexOf( " - " ) != -1 ) {

						newCommand = strBuff.toString().substring( 0, strBuff.toString().indexOf( " - " ) );

					} else {

						newCommand = strBuff.toString().substring( 0, strBuff.toString().indexOf( "- " ) );

					}

					tokenizedCommands =  new StringTokenizer( newCommand );

				} else {

					throw new MetaProcessException(this, "syntax.commandformattedincorrectly", new Object[]{ getCLIName() } );

				}

			}

			while( tokenizedCommands.hasMoreTokens() ) {

				// Passing " " here resets the tokenizer's delimiter. parseQuotedValue calls
				// nextToken with a quote character, and StringTokenizer keeps that delimiter for
				// every later call until it is changed again.
				strParsed = tokenizedCommands.nextToken(" ");

				if( strParsed.startsWith( FLAG_SPECIFIER ) ) {

			 		// Once targets have been seen, no further flags are accepted. Names read from
			 		// stdin are exempt, because they never mix with the command-line tokens.
			 		if( m_objectNames.size() > 0 && !namelessFromStdin  ) {

						/* Flags may not follow object names */

						throw new MetaProcessException(this, "syntax.commandformattedincorrectly", new Object[]{ getCLIName() } );

					}

					processFlagParam( this, strParsed, acceptedFlags, tokenizedCommands, originalcommand );

				} else {

					/* Non flagged command line arguments. the case of the nameless parameter is shown below */

					if( namelessParamRule == NAMELESS_PARAM_NO || namelessFromStdin ) {

						// Nameless parameter is not defined

						throw new MetaProcessException(this, "syntax.commandformattedincorrectly", new Object[]{ getCLIName() } );

					}

					if( !namelessFromStdin ){

						if( strParsed.startsWith( QUOTES[SINGLE_QUOTE] ) || strParsed.startsWith( QUOTES[DOUBLE_QUOTE] ) ) {

							strParsed = parseQuotedValue( tokenizedCommands, strParsed );

						}

						m_objectNames.add( strParsed );

					}

				}

			} // while looping commandline elements

			// Set the nameless parameter to the first occurence of an object on the commandline. Used in other evaluations as well

			if( m_objectNames.size() > 0 ){

				// The nameless parameter holds the first target. doExplicitMethod later sets it to
				// each target in turn.
				getNamelessParameter().setValue( (String)m_objectNames.elementAt(0) );

			}

			if( ( namelessParamRule == NAMELESS_PARAM_REQUIRED ) &&
				( getNamelessParameter().getValue() == null || getNamelessParameter().getValue().length() == 0 ) ) {

				throw new MetaProcessException(this, "syntax.missingreqiredparameter", new Object[] { getNamelessParameter().getCLIName() } );

			}

		} catch( NoSuchElementException nonsuch ){

			throw new MetaProcessException(this, "syntax.criticalerror", new Object[]{ getCLIName() } );

		} catch( MetaProcessException cmce ) {

				throw cmce;

		} catch( RuntimeException rt ){

			throw (rt);

		} catch( Exception ex ){

			throw new RuntimeException(ex.getMessage());

		}

		try {

			// Validate connection

			mpc = (CLIProviderClient)getMotherProvider().getMetaClient();

			if( mpc == null ){

				throw new RuntimeException( "MetaMethod.validateParams: Not sure how you got this far, but the CLIProviderClient was not specified. Try again" );

			}

			mpc.preEvaluateMethod( this );

			/* Method can allow at most one target object */

			if( !allowsMultipleTargets() && m_objectNames.size() > 1 ) {

				throw new MetaProcessException(this, "syntax.method.nomultipletargets", new Object[]{ getCLIName() } );

			}

			// The array is never null here, even when it is empty.
			Hashtable[] hashes = preSetAndValidate( acceptedFlags, namelessParamRule, (String[])m_objectNames.toArray(new String[m_objectNames.size()]) );

			if( hasExtraValidation() ) executeExtraValidation();

			morphClass();

			// The connection is made only after syntax, validation and morphing have all
			// succeeded, so a malformed command never triggers a connection.
			if( !mpc.isConnected() ){

                mpc.triggerConnection();

			}

			if( hasCustomHandler() ){

				mpc.executeCustomHandler( this ); // NO OBJECT LIST

				vCachedMessages.add( getSuccessMessage( this ) );

			} else {

				// Dispatch depends only on the CLI name prefix. Because getCLIName maps Move to a
				// "ch" name, Move goes through doChangeMethod.
				if( getCLIName().startsWith("ch") ) {

					doChangeMethod( hashes, m_objectNames, vCachedMessages );

			   	} else if( getCLIName().startsWith("ls") ){

					boolean bHadNames = false;
					String[] processNames = null;

					/* Validate and reassign targetNames */

					if( m_objectNames.size() > 0) {

						bHadNames = true;

						processNames = validateObjects( mpc, (String[])m_objectNames.toArray( new String[m_objectNames.size()]) );

					}

					// Can only be false if we passed in objects to validate as targets. Otherwise reassigning to null results
					// in a query for all the objects

					boolean doProcess = true;

					// If names were given and none of them validated, nothing is queried. Passing
					// an empty array instead would turn into a query for every instance.
					if( bHadNames ){

						if( processNames == null || processNames.length == 0 ){

							doProcess = false;

						}

					}

					if( doProcess ){

						/* Avoid NullPointerExceptions and don't have to code around non-null targetStrings, we set possible nulls to the ZERO length string set */

						if( processNames == null ){

							processNames = new String[0];

						}

						doListMethod( hashes, processNames );

					}

				} else {

					doExplicitMethod( m_objectNames, vCachedMessages );

			   	}

			}

		} catch( Exception ex ){

			/* Rethrow MetaProcessExceptions and RuntimeExceptions, wrap anything else in a RuntimeException */

			if( ex instanceof MetaProcessException ){

				throw( (MetaProcessException)ex );

			} else if ( ex instanceof RuntimeException ) {

				throw ( (RuntimeException)ex );

			}

			throw new RuntimeException( "MetaMethod.validateparams an unknown exception was caught: " + ex.toString() );

		} finally {

			// This runs even after a failure, in this order: output first, then the cached success
			// messages, then the format reset, the class-name restore and completion.
			mpc.output();

			// Deliver the cached feedback messages

			for (Enumeration eCached = vCachedMessages.elements(); eCached.hasMoreElements();) { mpc.handleFeedback((MetaProcessException)eCached.nextElement()); }

			resetOutputFormat();

			/* restore the original name of the class if it was morphed */

			if( getParent().getDataType() == META_TYPE_MORPH ) {

				// m_classOriginalName is non-empty only when morphClass actually morphed during
				// this call, so an unmorphed class keeps its name.
				if( m_classOriginalName != null && m_classOriginalName.length() > 0 ) {

					getParent().setName( m_classOriginalName );

				}

			}

			mpc.processCompleted();
		}

		return;

	} // validateparams()

	private MetaMethod getGlobalMethod() {

		MetaClass mcNative 		= null;
		MetaMethod mmRet		= null;

		// Finds the first NATIVE class and, within it, the first GLOBAL method.
		// Returns null when either is missing.
		MetaClass[] metaClasses = getMotherProvider().getClasses();

		for( int x = 0; x < metaClasses.length; x++ ) {

			if( metaClasses[x].getDisplayScope() == META_DISPLAYSCOPE_NATIVE ) {

				mcNative = metaClasses[x];
				break;

			}

		}

		if( mcNative != null ) {

			MetaMethod[] metaMethods = mcNative.getMethods();
			
			for( int x = 0; x < metaMethods.length; x++ ) {

				if( metaMethods[x].getDisplayScope() == META_DISPLAYSCOPE_GLOBAL ) {

					mmRet = metaMethods[x]; break;
				}

			}

			return( mmRet );

		}

		return( mmRet );

	} // getGlobalMethod( )

	private MetaProcessException getSuccessMessage( MetaMethod mm ) {

		if( mm.isSupported() ){

			// The success message key is "<Class>.<Method>.0".
			return( new MetaProcessException(mm, mm.getParent().getName() + "." + mm.getName() + "." + "0" , null ) );

		}

		return( new MetaProcessException(mm, "app.unsupported.success", new Object[]{ mm.getCLIName() } ) );

	} // getSuccessMessage( MetaMethod mm )

	public MetaProcessException getSuccessMessage( ) {

		if( isSupported() ){

			return( new MetaProcessException(this, getParent().getName() + "." + getName() + "." + "0", null  ) );

		}

		return( new MetaProcessException(this, "app.unsupported.success", new Object[]{ getCLIName() } ) );

	} // getSuccessMessage( )

	private void checkConfirm( MetaMethod mm ) throws MetaProcessException {

		CLIProviderClient cliPC = (CLIProviderClient)mm.getMotherProvider().getMetaClient();

		// A prompt is shown only for methods that require confirmation and only when not in quiet
		// mode. A refusal aborts with app.prompt.msg.aborted.
		if( mm.confirm() ){

			if( !cliPC.getCurrentOutputFormat().getQuiet() ){

				if(!cliPC.confirm( mm.getConfirmPrompt() )){

					throw new MetaProcessException(mm, "app.prompt.msg.aborted", new Object[]{ mm.getCLIName() } );

				}

			}

		}

	}

	private void doChangeMethod( Hashtable[] hashes, Vector objectNames, Vector vCachedMessages ) throws MetaProcessException {

		MetaProviderClient mpc  = getMotherProvider().getMetaClient();

		if( hashes[LOCALHASH] != null && !hashes[LOCALHASH].isEmpty() ){

			// -name changes the key, so it may apply to at most one target.
			boolean keyChangeRequest = hashes[LOCALHASH].get( MONIKER_CLINAME ) != null;

			if( keyChangeRequest && ( objectNames.size() > 1 ) ) {

				throw new MetaProcessException(this, "syntax.parameter.nomultipletargets", new Object[]{ getParent().getDisplayName(), FLAG_SPECIFIER + MONIKER_CLINAME } );

			}

			/* Method specific validate */

			MetaProperty[] keys = ((MetaClass)getParent()).getKeys();

			/* Command of the form chStorageElement [ChangeParams] [target...] or ChangeMethod with no target */

			if( objectNames.size() == 0 ) {

				try {

					checkConfirm(this);

					/* Have to execute the command here if no output params and no Targets */

					mpc.executeChangeCommand( hashes[LOCALHASH], (MetaClass)getParent(), this, null );

					vCachedMessages.add( getSuccessMessage( this ) );

				} catch( MetaProcessException ex ){

					mpc.handleCommandException( ex );

				}

			} else {

				/* A change method with an object list is executed once per target */

				for( int x = 0; x < objectNames.size(); x++ ) {

					// Confirmation is asked for once per target. A refusal or failure is reported
					// through handleCommandException and the loop moves on to the next target.
					try {

						checkConfirm(this);

						// The parent class's first key takes the current target's name before each
						// execution, so the parent class must have at least one key.
						getParamByName( keys[0].getName() ).setValue( (String)objectNames.elementAt( x ) );

						mpc.executeChangeCommand( hashes[LOCALHASH], (MetaClass)getParent(), this, (String)objectNames.elementAt( x ) );

						vCachedMessages.add( getSuccessMessage( this ) );

					} catch( MetaProcessException ex ) {

						mpc.handleCommandException( ex );

					}

				} // for

			} // if/else

			return;

		}

		// nothing set at all - noop

		throw new MetaProcessException( "app.common.ch.noop", null, getMotherProvider().getErrorProperties() );

	} // doChangeMethod()

	private void doExplicitMethod( Vector objectNames, Vector vCachedMessages )
	  throws MetaProcessException
	{

		MetaProviderClient mpc = getMotherProvider().getMetaClient();
		MetaParameter mpNameless = getNamelessParameter();

		/* case when a nameless parameter actually holds a value */

		if( mpNameless != null && mpNameless.getValue().length() > 0 ) {

			// Each target runs with the nameless parameter set to that target. When the nameless
			// value is empty, the method runs once with no target.
			for(Enumeration e = objectNames.elements(); e.hasMoreElements();){

				String name = (String)e.nextElement();

				if ( !mpNameless.allowWhitespace() ) {

					if( -1 != name.indexOf( " " ) ){

						throw new MetaProcessException(this, "syntax.illegalobjectname", new Object[]{ getParent().getCLIName(), name } );

					}

				}

				mpNameless.setValue( name );

			   	try {

					checkConfirm(this);

					mpc.executeExtrinsicCommand( this, (MetaClass)getParent() );
					vCachedMessages.add( getSuccessMessage( this ) );

				} catch( MetaProcessException mpexe ){

					mpc.handleCommandException( mpexe );

				}

			}

		} else {

			checkConfirm(this);

			mpc.executeExtrinsicCommand( this, (MetaClass)getParent() );
			vCachedMessages.add( getSuccessMessage( this ) );

		}

		return;

	} // doExplicitMethod()

	private void doListMethod( Hashtable[] hashes, String[] objectNames ) throws MetaProcessException {

		MetaProviderClient mpc = getMotherProvider().getMetaClient();
		Object[] command = mpc.buildQueryObject( this, hashes[LOCALHASH], objectNames );

		try {

		 	mpc.executeQueryCommand( command, (MetaClass)getParent() );

		} catch( MetaProcessException ex ){

			if ( ( hashes[LOCALHASH] == null || hashes[LOCALHASH].size() == 0 ) && ( objectNames == null || objectNames.length == 0 ) ){

				throw ( ex );

			}

			// formatQueryException always throws, so a failed filtered query reports the filters
			// instead of the original error. An unfiltered failure is rethrown unchanged.
			formatQueryException( hashes[LOCALHASH], objectNames );

		}

	}

	private String parseQuotedValue( StringTokenizer tokens, String headTok ){

		String strRet = headTok == null ? "" : headTok;

		if( strRet.startsWith( QUOTES[DOUBLE_QUOTE] + QUOTES[DOUBLE_QUOTE] ) || strRet.startsWith( QUOTES[SINGLE_QUOTE] + QUOTES[SINGLE_QUOTE] ) ){

			// An empty quoted value

			strRet = "";

		} else  if( strRet.startsWith( QUOTES[DOUBLE_QUOTE] ) || strRet.startsWith( QUOTES[SINGLE_QUOTE] ) ){

			// A head token such as "a with no closing quote pulls the rest up to the matching
			// quote, e.g. "a then ' b" -v' gives "a b". That call also switches the tokenizer's
			// delimiter to the quote character. A lone quote at the end of input throws
			// NoSuchElementException.
			if( ( !strRet.endsWith( QUOTES[DOUBLE_QUOTE] ) && !strRet.endsWith( QUOTES[SINGLE_QUOTE] )  ) || strRet.length() == 1 ) strRet += tokens.nextToken( strRet.substring(0,1) );

			strRet = strRet.substring( 1 );

			// When the closing quote was not in the head token, it is still waiting in the
			// tokenizer as its own token. The else branch consumes it and puts the delimiter back
			// to a space.
			if( strRet.endsWith( QUOTES[DOUBLE_QUOTE] ) || strRet.endsWith(QUOTES[SINGLE_QUOTE]) ) {

				strRet = strRet.substring( 0,strRet.length() - 1 );

			} else {

				/* Burn the remaining nextToken */

				try {  tokens.nextToken( " " ); } catch( Exception e ){}

			}

		}

		return( strRet );

	}

} // MetaMethod
