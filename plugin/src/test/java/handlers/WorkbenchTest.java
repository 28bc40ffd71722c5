/*
 * Boots a full Eclipse workbench inside the test JVM and runs the Cases suite against the live
 * theme-switch command. The outer test has eclipse.sh lay out target/eclipse, then rewrites that
 * config.ini so the framework uses throwaway areas and also installs target/test-classes. It
 * starts the framework on its own thread and loads Cases through the plug-in's bundle. Cases waits
 * for a window and a theme engine, keeps a repeating UI timer that closes the plug-in's dialogs
 * and records their titles, and drives the command by its radio parameter.
 */
package handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import constants.DialogConstant;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.handlers.RadioState;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.osgi.framework.Bundle;

import utils.ThemeUtil;

/**
 * Starts the workbench that eclipse.sh lays out in this JVM, from fresh workspace and configuration
 * areas and with these test classes as a fragment of the plug-in, and runs {@link Cases} in it.
 */
public class WorkbenchTest {

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void themeSwitchWorksInTheWorkbench() throws Exception {
		// A nonzero exit from the layout script fails the test before any framework starts.
		assertEquals(0, new ProcessBuilder("sh", "../eclipse.sh", "-n").inheritIO().start().waitFor());
		Properties config = new Properties();
		config.load(new FileReader("target/eclipse/configuration/config.ini"));
		Path areas = Files.createTempDirectory("workbench");
		// The reference: prefix installs the compiled test classes in place, from their build
		// directory, as one more bundle.
		config.put("osgi.bundles", config.get("osgi.bundles") + ",reference:file:" + new File("target/test-classes").getAbsolutePath());
		config.put("osgi.configuration.area", areas.resolve("configuration").toString());
		config.put("osgi.instance.area", areas.resolve("workspace").toString());
		// With the framework loader as parent and JUnit and Hamcrest boot-delegated, Cases loaded
		// through the bundle sees the same JUnit classes as JUnitCore here, so its annotations are
		// recognised.
		config.put("osgi.parentClassloader", "fwk");
		config.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,org.hamcrest,org.hamcrest.*");
		// The raw cast is needed because Properties is a Map of Object to Object.
		EclipseStarter.setInitialProperties((Map) config);
		Thread workbench = new Thread(() -> {
			try {
				EclipseStarter.run(new String[0], null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// As a daemon, the thread cannot keep the JVM alive after the test ends.
		workbench.setDaemon(true);
		workbench.start();
		// Checking isAlive stops the wait if startup threw and the thread ended.
		while (!EclipseStarter.isRunning() && workbench.isAlive())
			Thread.sleep(100);
		Bundle plugin = Stream.of(EclipseStarter.getSystemBundleContext().getBundles())
				.filter(bundle -> bundle.getSymbolicName().equals("themeswitch")).findFirst().get();
		// Loading through the bundle gives Cases the plug-in's own classes and services rather
		// than copies from the test classpath.
		Result result = new JUnitCore().run(plugin.loadClass(Cases.class.getName()));
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.out.println("In the workbench: " + result.getRunCount() + " run, " + result.getFailureCount() + " failed");
		// Requiring a nonzero run count stops an empty run from passing.
		assertTrue(result.wasSuccessful() && result.getRunCount() > 0);
	}

	/** Chooses the Window > Theme items as the menu does, and answers each question No by closing it. */
	public static class Cases {
		private static Display display;
		private static final List<String> asked = new ArrayList<>();

		@BeforeClass
		public static void waitForWorkbench() throws InterruptedException {
			while (!PlatformUI.isWorkbenchRunning())
				Thread.sleep(100);
			display = PlatformUI.getWorkbench().getDisplay();
			// The workbench can report running before its window and theme engine exist, so both
			// are polled on the UI thread.
			while (!display.syncCall(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
					&& ThemeUtil.getThemeEngine() != null))
				Thread.sleep(100);
			// Scheduled once; closeDialogs reschedules itself.
			display.asyncExec(Cases::closeDialogs);
		}

		/**
		 * The timer fires inside the nested event loop of a blocking dialog, so closing the dialog
		 * lets executeCommand return.
		 */
		private static void closeDialogs() {
			for (Shell shell : display.getShells()) {
				if (List.of(DialogConstant.TITLE_NOTIFICATION, DialogConstant.TITLE_ERROR).contains(shell.getText())) {
					asked.add(shell.getText());
					shell.close();
				}
			}
			display.timerExec(100, Cases::closeDialogs);
		}

		@Test
		public void darkSwitchesBothThemesAndOffersRestart() throws Exception {
			choose("light");
			assertEquals(List.of(DialogConstant.TITLE_NOTIFICATION), choose("dark"));
			assertSwitchedTo("dark", "Dark", "DARK_EDIT_THEME_ID", "40,40,40");
		}

		@Test
		public void lightSwitchesBothThemesAndOffersRestart() throws Exception {
			choose("dark");
			assertEquals(List.of(DialogConstant.TITLE_NOTIFICATION), choose("light"));
			assertSwitchedTo("light", "Light", "LIGHT_EDIT_THEME_ID", "255,255,255");
		}

		@Test
		public void choosingTheMarkedItemChangesNothing() throws Exception {
			choose("dark");
			// A sentinel value: if the handler applied a colour theme again, this would be
			// overwritten.
			PlatformUI.getPreferenceStore().setValue("colorTheme", "none");
			assertEquals(List.of(), choose("dark"));
			assertEquals("none", PlatformUI.getPreferenceStore().getString("colorTheme"));
		}

		@Test
		public void noRestartIsOfferedWhenBothThemesAlreadyMatch() throws Exception {
			choose("dark");
			display.syncCall(() -> {
				// Leaves the radio state as light while both themes are dark, so choosing dark
				// reaches the handler with nothing to change.
				HandlerUtil.updateRadioState(command(), "light");
				return null;
			});
			assertEquals(List.of(), choose("dark"));
			assertEquals("dark", command().getState(RadioState.STATE_ID).getValue());
		}

		@Test
		public void aMissingThemeEngineOrActiveThemeShowsAnErrorAndLeaksNoWindow() throws Exception {
			String key = "org.eclipse.e4.ui.css.swt.theme";
			Object engine = display.syncCall(() -> display.getData(key));
			// Forwards every call to the real engine except getActiveTheme, which returns null.
			Object noActiveTheme = Proxy.newProxyInstance(IThemeEngine.class.getClassLoader(), new Class<?>[] { IThemeEngine.class },
					(proxy, method, args) -> method.getName().equals("getActiveTheme") ? null : method.invoke(engine, args));
			// Two passes: first no engine at all, then an engine with no active theme.
			for (Object replacement : Arrays.asList(null, noActiveTheme)) {
				choose("light");
				int shells = display.syncCall(() -> display.getShells().length);
				display.syncExec(() -> display.setData(key, replacement));
				try {
					assertEquals(List.of(DialogConstant.TITLE_ERROR), choose("dark"));
				} finally {
					display.syncExec(() -> display.setData(key, engine));
				}
				// Equal shell counts show that the error path disposed every window it opened.
				assertEquals(shells, (int) display.syncCall(() -> display.getShells().length));
			}
		}

		private void assertSwitchedTo(String state, String label, String colorThemeField, String background) throws Exception {
			// The expected preference value is read from the handler's own private static field,
			// so the assertion follows that field.
			Field colorTheme = SwitchMounRiverThemeHandler.class.getDeclaredField(colorThemeField);
			colorTheme.setAccessible(true);
			assertEquals(label, display.syncCall(() -> ThemeUtil.getCurrentActiveTheme().getLabel()));
			assertEquals(colorTheme.get(null), PlatformUI.getPreferenceStore().getString("colorTheme"));
			assertEquals(background, InstanceScope.INSTANCE.getNode("org.eclipse.ui.editors")
					.get("AbstractTextEditor.Color.Background", null));
			assertEquals(state, command().getState(RadioState.STATE_ID).getValue());
		}

		/** Executes the command as its menu item does; returns the titles of the dialogs it opened. */
		private static List<String> choose(String state) throws Exception {
			// asked is shared with the timer and keeps its titles until cleared.
			asked.clear();
			// Runs on the UI thread and blocks until the handler returns, including while any
			// dialog stays open.
			display.syncCall(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(
					ParameterizedCommand.generateCommand(command(), Map.of(RadioState.PARAMETER_ID, state)), null));
			// Returns a copy so the next clear leaves the caller's list intact.
			return List.copyOf(asked);
		}

		private static Command command() {
			return PlatformUI.getWorkbench().getService(ICommandService.class).getCommand("themeswitch.switchTheme");
		}
	}
}
