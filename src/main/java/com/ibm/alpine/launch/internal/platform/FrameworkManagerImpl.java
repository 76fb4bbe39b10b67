package com.ibm.alpine.launch.internal.platform;

import com.ibm.alpine.bootstrap.BootstrapConfig;
import com.ibm.alpine.bootstrap.LaunchException;
import com.ibm.alpine.bootstrap.internal.BootstrapArtifact;
import com.ibm.alpine.bootstrap.internal.BootstrapConstants;
import com.ibm.alpine.bootstrap.internal.PlatformBlst;
import com.ibm.alpine.bootstrap.internal.Utils;
import com.ibm.alpine.launch.internal.FrameworkConfigurator;
import com.ibm.alpine.launch.internal.FrameworkManager;
import com.ibm.alpine.launch.service.CommandLine;
import com.ibm.websphere.logging.LogProvider;
import com.ibm.websphere.logging.WsLevel;
import com.ibm.websphere.ras.Tr;
import com.ibm.websphere.ras.TraceComponent;
import com.ibm.websphere.ras.annotation.TraceOptions;
import com.ibm.websphere.ras.annotation.Trivial;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.ras.internal.annotation.InjectedTrace;
import com.ibm.ws.ras.internal.annotation.TraceObjectField;

import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Manages the lifecycle of the OSGi framework.
 * 
 * The 'launchFramework' method is the core method that controls the lifecycle
 * of the framework.
 */
@TraceOptions(traceGroups = {}, traceGroup = "", messageBundle = "", traceExceptionThrow = false, traceExceptionHandling = false)
@TraceObjectField(fieldName = "$$$tc$$$", fieldDesc = "Lcom/ibm/websphere/ras/TraceComponent;")
public class FrameworkManagerImpl implements FrameworkManager {

	/**
	 * Thread that waits for the framework to stop.
	 */
	protected ShutdownMonitor monitor;

	/**
	 * A thread that is used to stop the framework on VM shutdown
	 */
	protected ShutdownHook shutdownHook;

	/**
	 * Log providers started and stopped together with the framework
	 */
	protected List<LogProvider> providers;

	/**
	 * The framework classloader, taken from the bootstrap config
	 */
	protected ClassLoader fwkClassloader;

	/**
	 * The OSGi framework instance.
	 */
	protected Framework framework;

	/**
	 * cache of the system bundle context
	 */
	protected BundleContext systemBundleCtx;

	/**
	 * Launch time in milliseconds, used to report elapsed times.
	 */
	protected long startTime;

	/**
	 * Creates the FrameworkManager and registers its shutdown hook; the
	 * 'launchFramework' method must be invoked to really launch the framework.
	 */
	@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
			"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
	public FrameworkManagerImpl() {
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.entry(tc, "<init>");
		}
		monitor = null;
		shutdownHook = new ShutdownHook();
		providers = null;
		framework = null;
		addShutdownHook();
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.exit(this, tc, "<init>", this);
		}
	}

	/**
	 * The single method that manages the lifecycle of the framework. This
	 * method is normally invoked to launch the framework, and then will block
	 * until the framework is stopped. However, there are restart scenarios
	 * that result in 'recursive' invocations of this method.
	 */
	@Override
	@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
			"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
	public void launchFramework(FrameworkConfigurator frameworkConfig, BootstrapConfig config, List<LogProvider> providers) {
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.entry(this, tc, "launchFramework", frameworkConfig, config, providers);
		}

		/*
		 * Do some quick validation
		 */
		if (frameworkConfig == null) {
			throw new IllegalArgumentException("framework config must not be null"); //$NON-NLS-1$
		}
		if (config == null) {
			throw new IllegalArgumentException("bootstrap config must not be null"); //$NON-NLS-1$
		}

		String startTimeStr = (String) config.get("alpine.launch.time");
		if (startTimeStr == null) {
			startTime = System.currentTimeMillis();
		} else {
			startTime = Long.parseLong(startTimeStr);
		}
		System.out.println(Utils.formatTime(startTime) + WsLevel.levelToString(WsLevel.AUDIT) + BootstrapConstants.messages.getString("audit.launchTime")); //$NON-NLS-1$

		this.providers = providers;

		/*
		 * Take the framework and kernel definitions out of the config; both
		 * are required
		 */
		PlatformBlst fwDef = (PlatformBlst) config.remove("alpine.framework.properties"); //$NON-NLS-1$
		PlatformBlst kernelDef = (PlatformBlst) config.remove("alpine.kernel.properties"); //$NON-NLS-1$
		PlatformBlst extensions = getFrameworkExtensions(config.remove("alpine.framework.extensions")); //$NON-NLS-1$
		BootstrapArtifact consoleArtifact = frameworkConfig.getConsoleArtifact(config);
		PlatformBlst consoleDef = (null == consoleArtifact) ? null : new PlatformBlst(consoleArtifact);

		if (null == fwDef || null == kernelDef) {
			throw new IllegalStateException("Properties containing framework and kernel definitions must be initialized"); //$NON-NLS-1$
		}

		PlatformBlstCache cache = new PlatformBlstCache(config.getServerWorkareaFile(PlatformBlstCache.CACHE_FILE));

		BundleContext systemBundleCtx = null;
		try {
			/*
			 * Validate for a cache reset, and then reset the framework if
			 * necessary. Validation includes testing for entry in the cache and
			 * contents of the blst and extensions properties. If any validation
			 * fails, then the cache is stale and the framework will be
			 * 'cold-started'
			 */
			cache.testContainsAll(fwDef, "alpine.framework.properties"); //$NON-NLS-1$
			cache.testContainsAll(kernelDef, "alpine.kernel.properties"); //$NON-NLS-1$
			cache.testContainsAll(extensions, "alpine.framework.extensions"); //$NON-NLS-1$
			cache.testContainsAll(consoleDef, "alpine.console"); //$NON-NLS-1$

			if (cache.isStale()) {
				cache.reset();
				frameworkConfig.forceCleanStart();

				cache.putAll(fwDef, "alpine.framework.properties"); //$NON-NLS-1$
				cache.putAll(kernelDef, "alpine.kernel.properties"); //$NON-NLS-1$
				cache.putAll(extensions, "alpine.framework.extensions"); //$NON-NLS-1$
				cache.putAll(consoleDef, "alpine.console"); //$NON-NLS-1$
			}

			/*
			 * Now that we know the PlatformBlstCache is either accurate or
			 * reset, and the most recent blst, indicate if a cold-start has
			 * occurred.
			 */
			cache.markCleanStart(frameworkConfig.checkCleanProperties(config));

			/*
			 * Start OSGi and acquire the system bundle context for the remainder
			 * of this process. Also register the Instrumentation service
			 */
			systemBundleCtx = startFramework(config, frameworkConfig);
			registerInstrumentationService(systemBundleCtx);

			/*
			 * Start all back end log providers, then register a CommandLine
			 * service used to process commands
			 */
			startLogProviders(systemBundleCtx);
			registerCommandLineService(systemBundleCtx, config);

			/*
			 * Provision, then store the cache if it is stale
			 */
			Provisioner provisioner = getProvisioner();
			provisioner.initialProvisioning(systemBundleCtx, cache, config);
			printElapsedTime("audit.kernelStartTime", false); //$NON-NLS-1$

			if (cache.isStale()) {
				cache.store();
			}

			fwDef = null;
			kernelDef = null;
			extensions = null;
			consoleDef = null;

			/*
			 * This thread blocks pending framework shutdown
			 */
			monitor.waitForFrameworkStop();
			printElapsedTime("audit.kernelUpTime", true); //$NON-NLS-1$

		} catch (Provisioner.BlstCacheException e) {
			FFDCFilter.processException(e, "com.ibm.alpine.launch.internal.platform.FrameworkManagerImpl", "200", this, new Object[] { frameworkConfig, config, providers }); //$NON-NLS-1$
			/*
			 * Attempt to recover.
			 */
			if (config.get("LaunchRestart") != null) { //$NON-NLS-1$
				throw new LaunchException("Unable to resolve bundles in the cache. Re-try using --cold", BootstrapConstants.messages.getString("error.frameworkRestart")); //$NON-NLS-2$
			}
			System.out.println(BootstrapConstants.messages.getString("info.frameworkRestart")); //$NON-NLS-1$
			config.put("LaunchRestart", "true");
			
			cache.reset();
			cache.store();
			shutdownHook.osgiShutdown();
			monitor.waitForFrameworkStop();
			frameworkConfig.forceCleanStart();

			config.put("framework.classloader", fwkClassloader); //$NON-NLS-1$
			config.put("alpine.framework.properties", fwDef); //$NON-NLS-1$
			config.put("alpine.kernel.properties", kernelDef); //$NON-NLS-1$
			config.put("alpine.framework.extensions", extensions); //$NON-NLS-1$

			launchFramework(frameworkConfig, config, providers);

		} catch (LaunchException e) {
			FFDCFilter.processException(e, "com.ibm.alpine.launch.internal.platform.FrameworkManagerImpl", "224", this, new Object[] { frameworkConfig, config, providers }); //$NON-NLS-1$
			throw e;
		} catch (Provisioner.InvalidBundleContextException e) {
			FFDCFilter.processException(e, "com.ibm.alpine.launch.internal.platform.FrameworkManagerImpl", "228", this, new Object[] { frameworkConfig, config, providers }); //$NON-NLS-1$
			/*
			 * Ignored
			 */
		} catch (RuntimeException e) {
			FFDCFilter.processException(e, "com.ibm.alpine.launch.internal.platform.FrameworkManagerImpl", "234", this, new Object[] { frameworkConfig, config, providers }); //$NON-NLS-1$
			throw e;
		} catch (Throwable e) {
			FFDCFilter.processException(e, "com.ibm.alpine.launch.internal.platform.FrameworkManagerImpl", "238", this, new Object[] { frameworkConfig, config, providers }); //$NON-NLS-1$
			throw new RuntimeException(e);
		} finally {
			if (systemBundleCtx != null) {
				stopLogProviders(systemBundleCtx);
			}
		}
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.exit(this, tc, "launchFramework");
		}
		return;
	}

	@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
			"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
	protected static PlatformBlst getFrameworkExtensions(Object object) {
		/*
		 * The extensions are given either as a String[] or as a PlatformBlst
		 */
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.entry(tc, "getFrameworkExtensions", object); //$NON-NLS-1$
		}
		PlatformBlst extensions = null;
		if (object instanceof String[]) {
			extensions = new PlatformBlst((String[]) object);
		} else if (object instanceof PlatformBlst) {
			extensions = (PlatformBlst) object;
		}
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.exit(tc, "getFrameworkExtensions", extensions); //$NON-NLS-1$
		}
		return extensions;
	}

	@Trivial
	@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
			"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
	protected Provisioner getProvisioner() {

		return new ProvisionerImpl();
	}

	/**
	 * Starts the log providers.
	 */
	@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
			"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
	private void startLogProviders(BundleContext systemBundleCtx) {
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.entry(this, tc, "startLogProviders", systemBundleCtx);
		}
		if (providers == null || providers.size() == 0) {
			if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
				Tr.exit(this, tc, "startLogProviders");
			}
			return;
		}

		for (LogProvider provider : providers) {
			provider.start(systemBundleCtx);
		}
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.exit(this, tc, "startLogProviders");
		}
		return;
	}

	/**
	 * Deactivate log providers
	 */
	@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
			"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
	private void stopLogProviders(BundleContext systemBundleCtx) {
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.entry(this, tc, "stopLogProviders", systemBundleCtx);
		}
		if (providers == null || providers.size() == 0) {
			if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
				Tr.exit(this, tc, "stopLogProviders");
			}
			return;
		}

		for (LogProvider provider : providers) {
			provider.stop(systemBundleCtx);
		}
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.exit(this, tc, "stopLogProviders");
		}
		return;
	}

	/**
	 * Registers the OSGi service for the CommandLine.
	 */
	@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
			"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
	private void registerCommandLineService(BundleContext systemBundleCtx, BootstrapConfig config) {
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.entry(this, tc, "registerCommandLineService", systemBundleCtx, config);
		}
		@SuppressWarnings("unchecked")
		List<String> cmds = (List<String>) config.get("alpine.commandline.args"); //$NON-NLS-1$
		if (cmds == null) {
			
			cmds = new ArrayList<String>();
		}
		CommandLineImpl cmdLineImpl = new CommandLineImpl(cmds, this);
		systemBundleCtx.registerService(CommandLine.class.getName(), cmdLineImpl, cmdLineImpl.getServiceProps());
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.exit(this, tc, "registerCommandLineService");
		}
	}

	/**
	 * Register the Instrumentation service, if an Instrumentation instance is
	 * available
	 * 
	 * @param systemContext
	 *            the system bundle context
	 */
	@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
			"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
	protected void registerInstrumentationService(BundleContext systemContext) {
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.entry(this, tc, "registerInstrumentationService", systemContext);
		}
		Instrumentation inst = getInstrumentation();
		if (inst != null) {
			Hashtable<String, String> svcProps = new Hashtable<String, String>();
			systemContext.registerService(Instrumentation.class.getName(), inst, svcProps);
		}
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.exit(this, tc, "registerInstrumentationService");
		}

	}

	/**
	 * Reads the Java Instrumentation instance held by the bootstrap agent.
	 * 
	 * @return Instrumentation instance or null if unavailable
	 */
	@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
			"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
	protected Instrumentation getInstrumentation() {
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.entry(this, tc, "getInstrumentation");
		}

		ClassLoader cl = ClassLoader.getSystemClassLoader();
		Instrumentation instrumentation = null;
		try {
			
			Class<?> agentClass = cl.loadClass("com.ibm.alpine.bootstrap.instrumentation.BootstrapAgent"); //$NON-NLS-1$
			Field instField = agentClass.getDeclaredField("instrumentation"); //$NON-NLS-1$
			instField.setAccessible(true);
			instrumentation = (Instrumentation) instField.get(null);

		} catch (Throwable e) {
			FFDCFilter.processException(e, "com.ibm.alpine.launch.internal.platform.FrameworkManagerImpl", "372", this, new Object[0]); //$NON-NLS-1$

		}
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.exit(this, tc, "getInstrumentation", instrumentation);
		}
		return instrumentation;
	}

	/**
	 * Start the OSGi framework and return the system bundle context. Also
	 * starts the shutdown monitor for the new framework.
	 * 
	 * @param config
	 *            the bootstrap configuration
	 * @param frameworkConfig
	 *            the framework configuration
	 * @return the system bundle context instance
	 * @throws BundleException
	 *             if the framework fails to start
	 */
	@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
			"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
	public BundleContext startFramework(BootstrapConfig config, FrameworkConfigurator frameworkConfig) throws BundleException {
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.entry(this, tc, "startFramework", config, frameworkConfig);
		}

		config.put(Constants.FRAMEWORK_BEGINNING_STARTLEVEL, Integer.toString(LaunchConstants.LEVEL_INIT));

		/*
		 * Always remove the framework classloader from the config.
		 */
		fwkClassloader = (ClassLoader) config.remove("framework.classloader");

		/*
		 * The framework factory is obtained through the framework classloader.
		 */
		FrameworkFactory fwkFactory = frameworkConfig.getFrameworkFactory(fwkClassloader);
		framework = fwkFactory.newFramework(config.getFrameworkProperties());

		if (framework == null) {
			throw new LaunchException("Framework could not be instantiated: " + fwkFactory.getClass()); //$NON-NLS-1$
		}
		framework.start();

		startShutdownMonitor();
		systemBundleCtx = framework.getBundleContext();
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.exit(this, tc, "startFramework", systemBundleCtx);
		}
		return systemBundleCtx;
	}

	/**
	 * Shuts the OSGi framework down gracefully, removing the shutdown hook
	 * first.
	 */
	@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
			"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
	public void osgiShutdownCommand() {
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.entry(this, tc, "osgiShutdownCommand");
		}
		Runtime.getRuntime().removeShutdownHook(shutdownHook);
		shutdownHook.osgiShutdown();
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.exit(this, tc, "osgiShutdownCommand");
		}
	}

	/**
	 * Registers the shutdown hook to stop the OSGi framework on VM shutdown.
	 */
	@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
			"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
	void addShutdownHook() {
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.entry(this, tc, "addShutdownHook");
		}
		Runtime.getRuntime().addShutdownHook(shutdownHook);
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.exit(this, tc, "addShutdownHook");
		}
	}

	/**
	 * Starts a thread to monitor for framework shutdown. A monitor that was
	 * created but not yet started is started; a monitor that already ran is
	 * posted and replaced by a new one.
	 */
	@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
			"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
	synchronized void startShutdownMonitor() {
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.entry(this, tc, "startShutdownMonitor");
		}

		if (monitor == null) {
			monitor = new ShutdownMonitor();
			monitor.start();
			if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
				Tr.exit(this, tc, "startShutdownMonitor");
			}
			return;
		}

		if (monitor.getState() == Thread.State.NEW) {
			monitor.start();
			if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
				Tr.exit(this, tc, "startShutdownMonitor");
			}
			return;
		}

		/*
		 * An earlier monitor is still around: release anyone waiting on it,
		 * then replace it
		 */
		monitor.post();
		monitor = new ShutdownMonitor();
		monitor.start();
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.exit(this, tc, "startShutdownMonitor");
		}
		return;
	}

	/**
	 * Shutdown hook thread that stops the framework on VM shutdown.
	 */
	@TraceOptions(traceGroups = {}, traceGroup = "", messageBundle = "", traceExceptionThrow = false, traceExceptionHandling = false)
	protected class ShutdownHook extends Thread {

		static final long serialVersionUID = 3262732864258593310L;

		@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
				"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
		ShutdownHook() {
			super("Alpine-ShutdownHook");
			if (TraceComponent.isAnyTracingEnabled() && hookTc != null && hookTc.isEntryEnabled()) {
				Tr.entry(hookTc, "<init>", FrameworkManagerImpl.this);
			}
			setDaemon(false);
			if (TraceComponent.isAnyTracingEnabled() && hookTc != null && hookTc.isEntryEnabled()) {
				Tr.exit(this, hookTc, "<init>", this);
			}
		}

		@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
				"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
		public void osgiShutdown() {
			if (TraceComponent.isAnyTracingEnabled() && hookTc != null && hookTc.isEntryEnabled()) {
				Tr.entry(this, hookTc, "osgiShutdown");
			}
			if (framework == null) {
				if (TraceComponent.isAnyTracingEnabled() && hookTc != null && hookTc.isEntryEnabled()) {
					Tr.exit(this, hookTc, "osgiShutdown");
				}
				return;
			}
			try {
				framework.stop();

			} catch (IllegalStateException e) {
				FFDCFilter.processException(e, "com.ibm.alpine.launch.internal.platform.FrameworkManagerImpl$ShutdownHook", "481", this, new Object[0]);

			} catch (Exception e) {
				FFDCFilter.processException(e, "com.ibm.alpine.launch.internal.platform.FrameworkManagerImpl$ShutdownHook", "485", this, new Object[0]);
				System.err.println("Error stopping the framework"); //$NON-NLS-1$
				e.printStackTrace(System.err);
			}
			if (TraceComponent.isAnyTracingEnabled() && hookTc != null && hookTc.isEntryEnabled()) {
				Tr.exit(this, hookTc, "osgiShutdown");
			}
		}

		@Override
		@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
				"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
		public void run() {
			if (TraceComponent.isAnyTracingEnabled() && hookTc != null && hookTc.isEntryEnabled()) {
				Tr.entry(this, hookTc, "run");
			}

			if (framework != null) {
				try {
					/*
					 * Stop the framework and wait until the monitor reports
					 * that it has stopped
					 */
					framework.stop();
					monitor.waitForFrameworkStop();
				} catch (IllegalStateException e) {
					FFDCFilter.processException(e, "com.ibm.alpine.launch.internal.platform.FrameworkManagerImpl$ShutdownHook", "514", this, new Object[0]);
				} catch (Exception e) {
					FFDCFilter.processException(e, "com.ibm.alpine.launch.internal.platform.FrameworkManagerImpl$ShutdownHook", "518", this, new Object[0]);
					System.err.println("Error stopping the framework"); //$NON-NLS-1$
					e.printStackTrace(System.err);
				}
			}
			if (TraceComponent.isAnyTracingEnabled() && hookTc != null && hookTc.isEntryEnabled()) {
				Tr.exit(this, hookTc, "run");
			}
		}
	}

	/**
	 * An asynchronous thread that waits for the framework to stop and then
	 * releases the threads blocked in waitForFrameworkStop.
	 */
	@TraceOptions(traceGroups = {}, traceGroup = "", messageBundle = "", traceExceptionThrow = false, traceExceptionHandling = false)
	protected class ShutdownMonitor extends Thread {

		private volatile boolean posted;

		static final long serialVersionUID = -6179730633854612036L;

		@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
				"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
		ShutdownMonitor() {
			super("Alpine-ShutdownMonitor");
			if (TraceComponent.isAnyTracingEnabled() && monitorTc != null && monitorTc.isEntryEnabled()) {
				Tr.entry(monitorTc, "<init>", FrameworkManagerImpl.this);
			}
			posted = false;
			setDaemon(false);
			if (TraceComponent.isAnyTracingEnabled() && monitorTc != null && monitorTc.isEntryEnabled()) {
				Tr.exit(this, monitorTc, "<init>", this);
			}
		}

		@Override
		@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
				"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
		public void run() {
			if (TraceComponent.isAnyTracingEnabled() && monitorTc != null && monitorTc.isEntryEnabled()) {
				Tr.entry(this, monitorTc, "run");
			}

			if (framework != null) {
				try {
					framework.waitForStop(0);
					post();
				} catch (InterruptedException e) {
					FFDCFilter.processException(e, "com.ibm.alpine.launch.internal.platform.FrameworkManagerImpl$ShutdownMonitor", "562", this, new Object[0]);
					System.err.println("Interruption while waiting for the framework to stop."); //$NON-NLS-1$
				}
			}
			if (TraceComponent.isAnyTracingEnabled() && monitorTc != null && monitorTc.isEntryEnabled()) {
				Tr.exit(this, monitorTc, "run");
			}
		}

		@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
				"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
		synchronized void waitForFrameworkStop() {
			while (true) {
				if (TraceComponent.isAnyTracingEnabled() && monitorTc != null && monitorTc.isEntryEnabled()) {
					Tr.entry(this, monitorTc, "waitForFrameworkStop");
				}
				if (posted) {
					break;
				}
				try {
					wait();
				} catch (InterruptedException e) {
					FFDCFilter.processException(e, "com.ibm.alpine.launch.internal.platform.FrameworkManagerImpl$ShutdownMonitor", "581", this, new Object[0]);
				}
			}
			if (TraceComponent.isAnyTracingEnabled() && monitorTc != null && monitorTc.isEntryEnabled()) {
				Tr.exit(this, monitorTc, "waitForFrameworkStop");
			}
		}

		@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
				"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
		synchronized void post() {
			if (TraceComponent.isAnyTracingEnabled() && monitorTc != null && monitorTc.isEntryEnabled()) {
				Tr.entry(this, monitorTc, "post");
			}
			posted = true;
			notifyAll();
			if (TraceComponent.isAnyTracingEnabled() && monitorTc != null && monitorTc.isEntryEnabled()) {
				Tr.exit(this, monitorTc, "post");
			}
		}
	}
	
	@SuppressWarnings({ "deprecation", "boxing" })
	@InjectedTrace({ "com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
			"com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter" })
	protected void printElapsedTime(String msgKey, boolean factor) {
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.entry(this, tc, "printElapsedTime", msgKey, factor);
		}
		long endTime = System.currentTimeMillis();
		long elapsedTime = endTime - startTime;
		String time = String.format("%04d", elapsedTime);
		StringBuilder timeString = new StringBuilder(30);
		if (factor) {
			long dayMillis = 86400000;
			long hourMillis = 3600000;
			long minuteMillis = 60000;
			long secMillis = 1000;
			long mod = elapsedTime;
			long days = mod / dayMillis;
			mod = mod % dayMillis;
			if (days > 0) {
				timeString.append(MessageFormat.format(BootstrapConstants.messages.getString("info.days"), Long.toString(days))).append(", "); //$NON-NLS-1$
			}
			long hours = mod / hourMillis;
			mod = mod % hourMillis;
			if (hours > 0) {
				timeString.append(MessageFormat.format(BootstrapConstants.messages.getString("info.hours"), Long.toString(hours))).append(", "); //$NON-NLS-1$
			}
			long minutes = mod / minuteMillis;
			mod = mod % minuteMillis;
			if (minutes > 0) {
				timeString.append(MessageFormat.format(BootstrapConstants.messages.getString("info.minutes"), Long.toString(minutes))).append(", "); //$NON-NLS-1$
			}
			long seconds = mod / secMillis;
			mod = mod % secMillis;
			// milliseconds are zero-padded to three digits
			String scnds = Long.toString(seconds) + "." + String.format("%03d", mod);
			timeString.append(MessageFormat.format(BootstrapConstants.messages.getString("info.seconds"), scnds));
		} else {
			long seconds = elapsedTime / 1000;
			String scnds = Long.toString(seconds);
			timeString.append(scnds).append('.');
			if (time.length() > scnds.length()) {
				timeString.append(time.substring(scnds.length()));
			} else {
				timeString.append('0');
			}
		}
		System.out.println(Utils.formatTime(0L) + WsLevel.levelToString(WsLevel.AUDIT) + MessageFormat.format(BootstrapConstants.messages.getString(msgKey), timeString.toString())); //$NON-NLS-1$
		if (TraceComponent.isAnyTracingEnabled() && tc != null && tc.isEntryEnabled()) {
			Tr.exit(this, tc, "printElapsedTime");
		}
	}

	static final long serialVersionUID = 6297863030051101197L;

	private static final TraceComponent $$$tc$$$ = Tr.register(FrameworkManagerImpl.class);
	private static final TraceComponent tc = $$$tc$$$;
	private static final TraceComponent hookTc = Tr.register(ShutdownHook.class);
	private static final TraceComponent monitorTc = Tr.register(ShutdownMonitor.class);

}
