/*
 * Adapts a RepositoryContext to ContextFactory by forwarding every call to the owner at call time,
 * so nothing is cached here and each answer reflects the owner's current state.
 */
package com.miratra.norterex;

import norterex.WorkspaceRoot;
import norterex.BranchState;
import norterex.BranchView;
import norterex.ContextFactory;
import norterex.Options;
import norterex.RepositoryRef;
import norterex.WorkspaceInfo;

class ContextView implements ContextFactory {
	final RepositoryContext owner;

	ContextView(final RepositoryContext owner) {
		this.owner = owner;
	}

	@Override
	public WorkspaceInfo getWorkspaceInfo() {
		return owner.workspace.getWorkspaceInfo();
	}

	@Override
	public WorkspaceRoot getWorkspaceRoot() {
		// Returns the context root, not the primary root that RepositoryContext.getWorkspaceRoot
		// returns.
		return owner.model.getWorkspaceRoots().getContextRoot();
	}

	@Override
	public Options getOptions() {
		return owner.services.getOptions();
	}

	@Override
	public BranchView getBranchView() {
		return owner.branchModel;
	}

	@Override
	public RepositoryRef getRepositoryRef() {
		return owner.getRepositoryRefProvider().getRepositoryRef();
	}

	@Override
	public BranchState getBranchModel() {
		return owner.branchModel;
	}
}
