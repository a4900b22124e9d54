/*
 * Input for SheetGenerationTask; documentName is used only when creating a document.
 */
package net.seldalio.scanner.tasks;

import net.seldalio.scanner.types.WorkLoadState;

public final class WorkLoadParams {
  public WorkLoadState state;
  public String documentName;
}
