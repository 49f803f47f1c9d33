package tasks;

import android.content.pm.PackageInstaller;

public final class InstallSessionCallback extends PackageInstaller.SessionCallback
{
	@Override
	public final void onCreated(int sessionId) {}

	@Override
	public final void onBadgingChanged(int sessionId) {}

	@Override
	public final void onActiveChanged(int sessionId, boolean active) {}

	@Override
	public final void onProgressChanged(int sessionId, float progress) {}

	/**
	 * Only completion is handled; ApkInstaller is unregistered the same way whether or not the session
	 * succeeded.
	 */
	@Override
	public final void onFinished(int sessionId, boolean success)
	{
		ieta.ApkInstaller.unregister();
	}
}
