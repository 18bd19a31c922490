/*
 * Callbacks a UniConnection makes from its worker thread when a load, save or submit finishes or
 * fails with an IOException.
 */
package jalnorio.rwt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface UniConnectionHolder {
	public void inputReady(UniConnection uniConnection, DataInputStream dataInputStream);
	public void outputReady(UniConnection uniConnection, DataOutputStream dataOutputStream);
	public void submitingDone();
	public void fatalReady(UniConnection uniConnection, IOException ioException);
}
