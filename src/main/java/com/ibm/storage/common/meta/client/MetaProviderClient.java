package com.ibm.storage.common.meta.client;

import com.ibm.storage.ui.protocol.MetaEnvironment;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Observable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 *  this class will be the base CIM client, that will be used as a parent
 *  class for the actual client implementation
 *
 */

public abstract class MetaProviderClient extends Observable {

	/**
	 * Results returned by validateInstance.
	 */
	public static final int MPC_OBJECT_FOUND = 0;
	public static final int MPC_OBJECT_NOT_FOUND = 1;
	
	/**
	 * the initialized environment parameters
	 */
	MetaEnvironment m_env;
	
	/**
	 * The associated <code>MetaProvider</code>
	 */
	MetaProvider m_provider;
	String m_date;
	String m_version;
    
    private MetaMessageListener m_verboseListener = null;
	
	public MetaProviderClient(MetaEnvironment mEnv) {
		// Replaced by the version from initAppData.
		m_version = "v0.01";
		m_env = mEnv;
		
		Locale lLocale = mEnv.getLocale();
		// Falls back to the JVM default locale when the environment gives none.
		lLocale = (lLocale == null) ? Locale.getDefault() : lLocale;
		
		try{
			// this is handed over while the constructor is still running, so subclass fields are
			// not yet set. Any failure keeps only its message.
			m_provider = new MetaProvider(m_env.getInitInfo(), lLocale, this);
			
		} catch (Exception ex){
			throw new RuntimeException("MetaProviderClient.constructor: " + ex.getLocalizedMessage());
		} 
	}

	/**
	 * @return the associated environement
	 */
	public MetaEnvironment getMetaEnv() {
		
		return m_env;
	}
	
	public abstract boolean isConnected();

	/**
	 * Builds a <code>MetaProcessException</code> for the failed method
	 * and throws it.
	 */
	public void performErrorHandling (MetaMethod mm, String errorID) throws MetaProcessException {

		MetaProcessException cimException = null;
		String methodName = mm.getName();
		String classname = mm.getParent().getName();

		// if this was a supported method that failed
		if (mm.isSupported()) {

			// The key is class.method.errorID. MetaProcessException falls back to common or
			// generic messages when that key is not found.
			cimException = new MetaProcessException(mm, classname + "."+ methodName + "." + errorID, null);

		} else {  // then there was a reserved method in the UI that has not be implemented
		    
		    // Reserved methods get one fixed key, filled with the CLI name and errorID.
		    cimException = new MetaProcessException("app.unsupported.failure", 
		            new Object[] {mm.getCLIName(), errorID},
		            getProvider().getErrorProperties());
		}

		throw cimException;
	} 
	
	/**
	 * @param mm The meta method
	 * @param parameters 
	 * @param propNames
	 * @return
	 * @throws MetaProcessException 
	 */
	public abstract Object[] buildQueryObject(MetaMethod mm, 
			Hashtable parameters, 
			String[] propNames) throws MetaProcessException;
	
	public abstract void executeCustomHandler(MetaMethod mm) throws MetaProcessException;
		/**
	 * Public contract for checking with the user before an action is taken
	 * @param String - Message
	 */
	public abstract boolean confirm(String message);

	/**
	 * @param selection
	 * @param modclas
	 * @param mpms
	 * @param instanceName
	 * @throws MetaProcessException
	 */
	public abstract void executeChangeCommand(
		Hashtable selection, 
		MetaClass modclas, 
		MetaMethod mpms, 
		String instanceName)
		throws MetaProcessException;

	/**
	 * @param mpms The meta method object executed.
	 * @param mc The meta class object that acted on.
	 * @throws MetaProcessException
	 */
	public abstract void executeExtrinsicCommand(
		MetaMethod mpms, 
		MetaClass mc)
		throws MetaProcessException;

	/**
	 * @param mpms The meta method that was executed 
	 * @throws MetaProcessException
	 */
	public abstract void executeHelpCommand(MetaMethod mpms) throws MetaProcessException ;

	/**
	 * @param name
	 * @param parameters
	 * @param instanceName
	 * @return
	 * @throws MetaProcessException
	 */
	public abstract Object executePropertyFunction(
		MetaFunction name,
		Object[] parameters,
		String instanceName) 
		throws MetaProcessException;


	/**
	 * @param parmList
	 * @param mc
	 * @return
	 * @throws MetaProcessException
	 */
	public abstract Object[] executeQueryCommand(
		Object[] parmList,  
		MetaClass mc)
		throws MetaProcessException;

	/**
	 * Public method to have a MetaProviderClient write out its output
	 */
	public abstract void output();

	public MetaProvider getProvider() {
		return m_provider;
	}
	
	/**
	 * Returns the version
	 */
	public String getVersion() {

		return m_version;
	}

	/**
	 * Returns the date of the metadata
	 */
	public String getDate() {

		return m_date;
	}

	/**
	 * notifies the observers with a created MetaMessage object
	 */
	public void addMessage(String key, Object[] messageValues, int priority) {
		
		MetaMessage data = new MetaMessage(key, messageValues, priority);
		// Without setChanged, notifyObservers does nothing.
		setChanged();
		notifyObservers(data);
	}
	
	/**
	 * @param exception
	 */
	public abstract void handleCommandException(MetaProcessException exception);
	
	/**
	 * @param exception
	 */
	public abstract void handleFeedback(MetaProcessException exception);
	
	public void preEvaluateMethod (MetaMethod mm) throws MetaProcessException {
    }

	public abstract void triggerConnection() throws MetaProcessException;
	
	/**
	 * validates an instance with the driver level
	 * @param mm - the method that triggered this
	 * @param currentSelection - the instance to check
	 * @return - one of the input static constants
	 */
	public abstract int validateInstance(MetaMethod mm, String currentSelection);
	
	/**
	 * @param mm
	 * @return
	 */
	public abstract int validateInstance(MetaMethod mm);
	
	protected void addErrorResources(ResourceBundle resBundle) {
        
	    m_provider.addErrorResources(resBundle);
    }

	void initAppData(MetaInitData initData) {
	
		m_version = initData.getVersion();
		m_date = initData.getDate();
	}

	/**
	 * Provide capability to register for the CIM messages. 
	 * @param obs
	 */
	public void setListener (MetaMessageListener obs) {

		// The previous listener is not removed as an observer, so it keeps receiving messages.
		m_verboseListener = obs;
		addObserver (obs);
	}

	/**
	 * @return A listener
	 */
	public MetaMessageListener getListener() {

		return m_verboseListener;
	}

	/**
	 * Called when processing is completed.
	 */
	public abstract void processCompleted();

	/**
		 * @param mm - the method that triggered this
		 * @param filterParameters - the elements to filter by
		 * @param instances - the instances to check
		 * @return the instances that match all the filter elements 
	 * @throws MetaProcessException 
		 */
		public MetaInstance[] filterByArguments
		( 
			MetaMethod mm,
			Hashtable filterParameters,
			MetaInstance[] instances) throws MetaProcessException {

			Vector vCache = new Vector();
			MetaInstance[] retSet = instances;

			MetaElement meFilter = null;
			MetaInstance curMI = null;
			MetaProperty mpTarg = null;

			Enumeration e = filterParameters.elements();
			while (e.hasMoreElements()) {

				meFilter = (MetaElement) e.nextElement();
				MetaProperty mpSetting = ((MetaClass) mm.getParent()).getPropertyByName(meFilter.getName());
				// For value-array properties, the class's own property object receives the filter
				// value and is then used as the filter, so that object keeps this value after the
				// call.
				if (mpSetting != null && mpSetting.hasValueArray()) {
						// this property needs to be substituted with the actual value 
						// not the display name and that property now becomes the
						// query parameter
						mpSetting.setValue(meFilter.getValue());
						meFilter = mpSetting;
				}

				for(int x=0; x < retSet.length; x++) {

					curMI = retSet[x];
					// Every instance must have a normal property with the filter's name, or this
					// throws NullPointerException.
					mpTarg = (MetaProperty) curMI.getProperties().get(meFilter.getName());
					// Exact, case-sensitive string match.
					if (mpTarg.getValue().compareTo(meFilter.getValue()) == 0 ) {

						vCache.add(retSet[x]);
					}
				}

				// The next filter only sees the instances that survived this one.
				retSet = (MetaInstance[]) vCache.toArray(new MetaInstance[vCache.size()]);
				vCache = new Vector();
			}

			return retSet;
		}

	/**
	 * @param mm - the method that triggered this
	 * @param names - a string array of names that will appear in the pick list.
	 * @param actualInstances - the instances to check
	 * @return the instances whose nameless parameter value is one of the names 
	 */
	public MetaInstance[] filterByNames
	( 
		MetaMethod mm,
		String[] names, 
		MetaInstance[] actualInstances) {

		// With no nameless parameter or no names, the input array is returned as is.
		MetaParameter mpNameables = mm.getNamelessParameter();
		MetaInstance piCur = null;
		MetaProperty mpCheck = null;

		if (mpNameables != null && names.length != 0) {
			
			// Used as a set of accepted names, so duplicates collapse.
			Hashtable hash = new Hashtable();
			for (int i=0; i < names.length; i++) {
			
				hash.put(names[i], names[i]);
			}
			
			Vector vItems = new Vector();
			for(int i=0; i < actualInstances.length; i++) {

				piCur = actualInstances[i];
				// Each instance needs a non-null value for this property. Hashtable.get throws
				// NullPointerException on a null key.
				mpCheck = (MetaProperty) piCur.getProperties().get(mpNameables.getName());

				if (null != hash.get(mpCheck.getValue())) {

					vItems.add(piCur);
				}
			}
			
			return (MetaInstance[]) 
											vItems.toArray(new MetaInstance[vItems.size()]);
		}

		// else no accepted names were provided.
		return actualInstances;
	}
}
