package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.OpenTarget;

/**
 * What to open at start: the target view, a path or URL (null opens the GUI without one) and an
 * optional revision (the --anchor-commit value).
 */
public final class OpenRequest
{
	private final OpenTarget target;
	private final String path;
	private final String revision;

	public OpenRequest(@NotNull OpenTarget target, @Nullable String path, @Nullable String revision)
	{
		this.target = target;
		this.path = path;
		this.revision = revision;
	}

	@NotNull
	public OpenTarget getTarget()
	{
		return target;
	}

	@Nullable
	public String getPath()
	{
		return path;
	}

	@Nullable
	public String getRevision()
	{
		return revision;
	}
}
