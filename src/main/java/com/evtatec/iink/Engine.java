package com.evtatec.iink;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * Engine is the main object of the SDK and is used to:
 * <ul>
 * <li>Create and open content packages, see {@link #createPackage(File)}, {@link #openPackage(File)}</li>
 * <li>Create editors, see {@link #createEditor(Renderer)}</li>
 * <li>Create recognizers, see {@link #createRecognizer(float, float, String)}</li>
 * </ul>
 * <p>
 * <b>Note:</b> Once you are done with the engine, you MUST call {@link #close()} for all
 * its instances in order to ensure that native resources are released.
 */
public class Engine implements AutoCloseable
{
  /**
   * Create an engine.
   *
   * @param certificate The bytes of a certificate file
   * @return an instance of the built engine
   * @throws IllegalArgumentException if an invalid certificate or certificate bytes are provided.
   */
  public static Engine create(final byte[] certificate)
    throws IllegalArgumentException
  {
    // A null certificate fails here in Java rather than inside native code.
    Objects.requireNonNull(certificate, "certificate is required");

    return new Engine(certificate);
  }

  private Engine(final byte[] certificate)
  {
    // The configuration wraps a handle taken from this engine. close() closes it before destroying
    // the engine.
    nativeRef = NativeFunctions.createEngine(certificate);
    configuration = new Configuration(NativeFunctions.getConfiguration(nativeRef));
  }

  /**
   * Runs only if close() was never called. The empty synchronized block pairs with keepAlive():
   * taking the same lock makes writes from the thread that last called keepAlive() visible here
   * before nativeRef is read.
   */
  @Override
  protected void finalize() throws Throwable
  {
    synchronized (this)
    {
    }
    final long nref = nativeRef;
    if (nref != 0)
    {
      NativeFunctions.destroyEngine(nref);
      nativeRef = 0;
    }
  }

  /**
   * Called after every native call. Using this object after the call keeps the engine reachable
   * until native code has returned. Without it, the garbage collector could finalize the engine
   * and destroy the native object mid-call, while only the copied nativeRef value is in use.
   */
  synchronized void keepAlive()
  {
  }

  // <editor-fold desc="Use managed AutoCloseable resource pattern (disposable pattern)" defaultstate="collapsed">
  @Override
  public final void close()
  {
    // Calling close() again does nothing. nativeRef is cleared before destroyEngine, so isClosed()
    // reports true and finalize() will not destroy it a second time.
    if (nativeRef != 0)
    {
      configuration.close();

      final long nref = nativeRef;
      nativeRef = 0;
      NativeFunctions.destroyEngine(nref);
    }

    keepAlive();
  }
  // </editor-fold>

  // <editor-fold desc="Check closed status helpers" defaultstate="collapsed">
  /**
   * Check closed status.
   *
   * @return true when disposed, false otherwise
   */
  public final boolean isClosed()
  {
    // 0 is the only closed marker.
    return nativeRef == 0;
  }

  private void checkNotClosed()
  {
    if (nativeRef == 0)
    {
      throw new IllegalStateException(getClass().getName() + " closed");
    }
  }
  // </editor-fold>

  /**
   * Get the engine configuration.
   *
   * @return an instance of {@link Configuration}
   */
  public final Configuration getConfiguration()
  {
    // The configuration field outlives close(), but it is only handed out while the engine is
    // open.
    checkNotClosed();
    return configuration;
  }

  // <editor-fold desc="Create/open/delete packages" defaultstate="collapsed">

  /**
   * Create a content package.
   *
   * @param file The file used to create the content package.
   * @return an instance of {@link ContentPackage}
   * @throws IOException if a native failure occurs.
   */
  public final ContentPackage createPackage(final File file)
    throws IOException
  {
    checkNotClosed();

    // The File overloads pass the absolute path, so a relative File is resolved against the
    // process working directory here. A null file throws NullPointerException. The option goes
    // over as its ordinal, so the declaration order of PackageOpenOption must match what the
    // native side expects.
    final ContentPackage p = NativeFunctions.openPackage(nativeRef, file.getAbsolutePath(), PackageOpenOption.CREATE_NEW.ordinal());
    keepAlive();
    return p;
  }

  /**
   * Create a content package.
   *
   * @param path Path used to create the content package.
   * @return an instance of {@link ContentPackage}
   * @throws IOException if a native failure occurs.
   */
  public final ContentPackage createPackage(final String path)
    throws IOException
  {
    checkNotClosed();

    // The String overloads pass the path exactly as given.
    final ContentPackage p = NativeFunctions.openPackage(nativeRef, path, PackageOpenOption.CREATE_NEW.ordinal());
    keepAlive();
    return p;
  }

  /**
   * Open an existing content package.
   * <p>
   * Same as {@link #openPackage(File, PackageOpenOption)}, with <code>options</code> parameter set to {@link PackageOpenOption#EXISTING}.
   *
   * @param file The file used to open the package.
   * @return an instance of {@link ContentPackage}
   * @throws IOException if a native failure occurs.
   */
  public final ContentPackage openPackage(final File file)
    throws IOException
  {
    checkNotClosed();

    final ContentPackage p = NativeFunctions.openPackage(nativeRef, file.getAbsolutePath(), PackageOpenOption.EXISTING.ordinal());
    keepAlive();
    return p;
  }

  /**
   * Open a content package specifying open flags.
   *
   * @param file    The file used to open the content package.
   * @param options the options used to open the content package
   * @return an instance of {@link ContentPackage}
   * @throws IOException if a native failure occurs.
   */
  public final ContentPackage openPackage(final File file, final PackageOpenOption options)
    throws IOException
  {
    checkNotClosed();

    // A null options throws NullPointerException before any native call.
    final ContentPackage p = NativeFunctions.openPackage(nativeRef, file.getAbsolutePath(), options.ordinal());
    keepAlive();
    return p;
  }

  /**
   * Open an existing content package.
   * <p>
   * Same as {@link #openPackage(String, PackageOpenOption)}, with <code>openOption</code> parameter set to {@link PackageOpenOption#EXISTING}.
   *
   * @param path Path used to open the package.
   * @return an instance of {@link ContentPackage}
   * @throws IOException if a native failure occurs.
   */
  public final ContentPackage openPackage(final String path)
    throws IOException
  {
    checkNotClosed();

    final ContentPackage p = NativeFunctions.openPackage(nativeRef, path, PackageOpenOption.EXISTING.ordinal());
    keepAlive();
    return p;
  }

  /**
   * Open a content package specifying open flags.
   *
   * @param path        Path used to open the package.
   * @param openOptions the options used to open the content package
   * @return an instance of {@link ContentPackage}
   * @throws IOException if a native failure occurs.
   */
  public final ContentPackage openPackage(final String path, final PackageOpenOption openOptions)
    throws IOException
  {
    checkNotClosed();

    final ContentPackage p = NativeFunctions.openPackage(nativeRef, path, openOptions.ordinal());
    keepAlive();
    return p;
  }

  /**
   * Delete an existing content package.
   *
   * @param file The file of the package to delete.
   * @throws IOException                   if an IO failure occurs.
   * @throws IllegalArgumentException      if an invalid argument is provided.
   */
  public final void deletePackage(final File file)
    throws IOException, IllegalArgumentException
  {
    checkNotClosed();

    // Deletion goes through the engine handle, so the engine must be open even to remove a
    // package.
    NativeFunctions.deletePackage(nativeRef, file.getAbsolutePath());
    keepAlive();
  }

  /**
   * Delete an existing content package.
   *
   * @param path Path of the package to delete.
   * @throws IOException                   if an IO failure occurs.
   * @throws IllegalArgumentException      if an invalid argument is provided.
   */
  public final void deletePackage(final String path)
    throws IOException, IllegalArgumentException
  {
    checkNotClosed();

    NativeFunctions.deletePackage(nativeRef, path);
    keepAlive();
  }
  // </editor-fold>

  /**
   * Create and initialize a renderer.
   *
   * @param xdpi         horizontal resolution, in pixels per inch
   * @param ydpi         vertical resolution, in pixels per inch
   * @param renderTarget Any user implementation of the {@link IRenderTarget} interface.
   * @return an instance of {@link Renderer}
   */
  public final Renderer createRenderer(final float xdpi, final float ydpi, final IRenderTarget renderTarget)
  {
    checkNotClosed();
    final Renderer p = new Renderer(this, xdpi, ydpi, renderTarget);
    keepAlive();
    return p;
  }

  // <editor-fold desc="Tool controller" defaultstate="collapsed">
  /**
   * Create a tool controller.
   *
   * @return an instance of {@link ToolController}
   */
  public final ToolController createToolController()
  {
    checkNotClosed();
    final ToolController p = new ToolController(this);
    keepAlive();
    return p;
  }
  // </editor-fold>

  // <editor-fold desc="Provide an editor based on the engine" defaultstate="collapsed">
  /**
   * Create an editor.
   *
   * @param renderer the renderer to use with the editor
   * @return an instance of {@link Editor}
   */
  public final Editor createEditor(final Renderer renderer)
  {
    checkNotClosed();
    final Editor p = new Editor(this, renderer);
    keepAlive();
    return p;
  }

  /**
   * Create an editor.
   *
   * @param renderer       the renderer to use with the editor
   * @param toolController the tool controller to use with the editor
   * @return an instance of {@link Editor}
   */
  public final Editor createEditor(final Renderer renderer, final ToolController toolController)
  {
    checkNotClosed();
    final Editor p = new Editor(this, renderer, toolController);
    keepAlive();
    return p;
  }

  /**
   * Create an offscreen editor.
   *
   * @param renderTargetWidth  The width of the render target
   * @param renderTargetHeight The height of the render target
   * @return an instance of {@link OffscreenEditor}
   */
  public final OffscreenEditor createOffscreenEditor(final float renderTargetWidth, final float renderTargetHeight)
  {
    checkNotClosed();
    final OffscreenEditor p = new OffscreenEditor(this, renderTargetWidth, renderTargetHeight);
    keepAlive();
    return p;
  }
  // </editor-fold>

  /**
   * Create an {@link ItemIdHelper}.
   *
   * @param offscreenEditor the offscreen editor to use with the item id helper
   * @return an instance of {@link ItemIdHelper}
   */
  public final ItemIdHelper createItemIdHelper(final OffscreenEditor offscreenEditor)
  {
    checkNotClosed();
    final ItemIdHelper p = new ItemIdHelper(this, offscreenEditor);
    keepAlive();
    return p;
  }

  // <editor-fold desc="Supported type of parts" defaultstate="collapsed">
  /**
   * Get a list of supported type of parts.
   *
   * @return An array containing the supported part types.
   */
  public final String[] getSupportedPartTypes()
  {
    checkNotClosed();
    final String[] p = NativeFunctions.getSupportedPartTypes(nativeRef);
    keepAlive();
    return p;
  }
  // </editor-fold>

  /**
   * Create a parameter set instance.
   *
   * @return an instance of {@link ParameterSet}
   */
  public final ParameterSet createParameterSet()
  {
    checkNotClosed();
    // The native object is created first and then wrapped. keepAlive() follows both, so the engine
    // stays reachable across the native call.
    final long peer = NativeFunctions.createParameterSet(nativeRef);
    final ParameterSet p = new ParameterSet(peer);
    keepAlive();
    return p;
  }

  /**
   * Instantiate an object for building recognition assets.
   *
   * @return an instance of {@link RecognitionAssetsBuilder}
   */
  public final RecognitionAssetsBuilder createRecognitionAssetsBuilder()
  {
    checkNotClosed();
    final long peer = NativeFunctions.createRecognitionAssetsBuilder(nativeRef);
    final RecognitionAssetsBuilder r = new RecognitionAssetsBuilder(peer);
    keepAlive();
    return r;
  }

  // <editor-fold desc="Supported type of recognizer" defaultstate="collapsed">
  /**
   * Get a list of supported type of recognizers.
   *
   * @return An array containing the supported recognizer types.
   */
  public final String[] getSupportedRecognizerTypes()
  {
    checkNotClosed();
    final String[] p = NativeFunctions.getSupportedRecognizerTypes(nativeRef);
    keepAlive();
    return p;
  }
  // </editor-fold>

  /**
   * Create an recognizer instance.
   *
   * @param xdpi             horizontal resolution, in pixels per inch
   * @param ydpi             vertical resolution, in pixels per inch
   * @param recognizerTypeId The recognizer type identifier. Supported types can be obtained with {@link #getSupportedRecognizerTypes}.
   * @return an instance of {@link Recognizer}
   */
  public final Recognizer createRecognizer(final float xdpi, final float ydpi,
                                           final String recognizerTypeId)
  {
    checkNotClosed();
    final Recognizer p = new Recognizer(this, xdpi, ydpi, recognizerTypeId);
    keepAlive();
    return p;
  }

  /**
   * Get a string with the list of native resources currently allocated.
   *
   * @return a string with the list of native resources.
   */
  public static String nativeResources()
  {
    // Static and unchecked, so it can be called without an engine and after every engine is
    // closed.
    return NativeFunctions.listJniObjects();
  }

  // <editor-fold desc="Class fields" defaultstate="collapsed">
  long nativeRef;
  /**
   * Created once in the constructor and closed together with the engine.
   */
  private final Configuration configuration;
  // </editor-fold>
}
