// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IEditorListener
{
  void partChanging(@NonNull Editor editor, @Nullable ContentPart oldPart, @Nullable ContentPart newPart);

  void partChanged(@NonNull Editor editor);

  void contentChanged(@NonNull Editor editor, @NonNull String[] blockIds);

  void onError(@NonNull Editor editor, @NonNull String blockId, @NonNull EditorError error, @NonNull String message);

  void selectionChanged(@NonNull Editor editor);

  void activeBlockChanged(@NonNull Editor editor, @NonNull String blockId);
}
