/*
 * Keeps the agents of one Assignee in sync through an SDK subscription, and sends per-agent
 * folder, import and passcode requests. setBinder must run before subscribeAgents, because the
 * subscription's object id and every Agent built from a response take the binder's object id.
 * subscribeAgents registers a handler under a fresh request id. The first response fills the
 * agentsById cache and hands the full list to the caller; later updates add, update or remove
 * cached agents and notify the session listener. At most one subscription is live at a time, and
 * cleanup or a new subscribe removes it.
 */
package com.belrazo.binder.model.interactor;

import org.apache.commons.lang3.StringUtils;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("unchecked")
public class AgentInteractor implements AgentsApi 
{
	private static final String TAG = "g2";
	public static String EMPTY_STRING = "";

	/**
	 * Set by setBinder and read both when subscribing and when building agents from responses, so
	 * it must be set first.
	 */
	private Assignee binder;
	/**
	 * Receives add, update and delete notifications; it may be null, and updates then still change
	 * the cache.
	 */
	private AgentSessionListener callback; 
	
	/**
	 * Cache of agents keyed by id, filled by list and ADD responses and shrunk only by DELETE;
	 * nothing clears it when a new subscription starts.
	 */
	private Map<String, Agent> agentsById = new HashMap<>();
	/**
	 * Id of the live subscription, or null when there is none; cancelPendingRequest uses it to
	 * remove the subscription.
	 */
	private String requestId;
	private SdkClient client;
	
	public AgentInteractor() 
	{
		// The client is fetched once here and reused for every request and subscription of this
		// instance.
		client = SdkFactory.getClient();
	}
	
	@Override
	public void setBinder(Assignee binder, AgentSessionListener listener) {
		this.binder = binder;
		this.callback = listener;
	}

	@Override
	public String getDefaultId() {
		return EMPTY_STRING;
	}
	
	@Override
	public void cleanup() {
		cancelPendingRequest();
	}

	@Override
	public void subscribeAgents(final Callback<List<Agent>> listener) {
		// Drops any earlier subscription first, so its handler stops feeding this instance's
		// cache.
		cancelPendingRequest();
		
		JsonRequest req = new JsonRequest("RETRIEVE_LIST");
		
		requestId = UUID.randomUUID().toString();
		// The handler is registered under the request id before the request is sent, so the first
		// response already finds it.
		client.addSubscription(requestId, new SdkClient.SubscriptionHandler() {
			@Override
			public void onUpdate(JsonResponse response, String requestId) {
				// onUpdate carries incremental changes; onResponse carries the initial list and
				// goes to the listener given to this call.
				onAgentUpdateResponse(response);
			}
			
			@Override
			public void onResponse(JsonResponse response, String requestId) {
				onAgentListResponse(response, listener);
			}
		});
		
		req.setRequestId(requestId);
		req.setObjectId(binder.getObjectId());
		// Marks the request as a subscription; sendRequest gets no handler because replies arrive
		// through the subscription registered above.
		req.setSubscribe(true);
		req.addParam("property", "agents");
		
		Log.i(TAG, "subscribeAgents(), req={}", req);
		client.sendRequest(req, null);
	}
	
	@Override
	public void listAgentRootFolder(final Agent agent, final AgentFolderCallback listener) {
		if (agent == null) {
			Log.w(TAG, "<agent> cannot be null!");
			return;
		}
		JsonRequest req = new JsonRequest("AGENT_REQUEST_LIST_FOLDER");
		req.setRequestId(UUID.randomUUID().toString());
		// The agent's id and object id address the request; on success the listener gets back the
		// same agent object, and the response data is not read.
		req.setItemId(agent.getId());
		req.setObjectId(agent.getObjectId());
		
		Log.i(TAG, "listAgentRootFolder(), req={}", req);
		client.sendRequest(req, new SdkClient.ResponseHandler() {
			@Override
			public void onResponse(JsonResponse response, String requestId) {
				if(response.getType() == JsonResponse.Type.SUCCESS) {
					if (listener != null) {
						listener.onCompleted(agent);
					}
				}
				else {
					if (listener != null) {
						listener.onError(response.getErrorCode(), response.getErrorMessage());
					}
				}
			}
		});
	}
	
	/**
	 * Works like listAgentRootFolder for a folder entry. A null entry returns without calling the
	 * listener.
	 */
	@Override
	public void listFolder(final Entry entry,  final EntryFolderCallback listener) {
		if (entry == null) {
			Log.w(TAG, "<entry> cannot be null!");
			return;
		}
		JsonRequest req = new JsonRequest("AGENT_REQUEST_LIST_FOLDER");
		req.setRequestId(UUID.randomUUID().toString());
		req.setItemId(entry.getId());
		req.setObjectId(entry.getObjectId());
		
		Log.i(TAG, "listFolder(), req={}", req);
		client.sendRequest(req, new SdkClient.ResponseHandler() {
			@Override
			public void onResponse(JsonResponse response, String requestId) {
				if(response.getType() == JsonResponse.Type.SUCCESS) {
					if (listener != null) {
						listener.onCompleted(entry);
					}
				}
				else {
					if (listener != null) {
						listener.onError(response.getErrorCode(), response.getErrorMessage());
					}
				}
			}
		});
	}
		
    @Override
    public void importEntryTo(final Agent agent, final Entry entry, final String destBinderId, final Callback<Void> listener) 
    {
    	if (agent == null || entry == null) {
    		Log.w(TAG, "<agent> or <entry> cannot be null!");
    		return;
    	}
    	// An empty destination id stops the request the same way a null agent or entry does: a
    	// warning and no listener call.
    	if (StringUtils.isEmpty(destBinderId)) {
    		Log.w(TAG, "<destBinderId> cannot be empty!");
			return;
    	}
    	
    	JsonRequest req = new JsonRequest("AGENT_REQUEST_UPLOAD_RESOURCE");
		req.setRequestId(UUID.randomUUID().toString());
		// The agent addresses the request, while board_id and entry_id name the entry to import
		// and the binder that receives it.
		req.setItemId(agent.getId());
		req.setObjectId(agent.getObjectId());
		req.addParam("board_id", destBinderId);
		req.addParam("entry_id", entry.getId());
	
		Log.i(TAG, "importEntryTo(), req={}", req);
		client.sendRequest(req, new SdkClient.ResponseHandler() {
			@Override
			public void onResponse(JsonResponse response, String requestId) {
				if(response.getType() == JsonResponse.Type.SUCCESS) {
					if (listener != null) {
						listener.onCompleted(null);
					}
				}
				else {
					if (listener != null) {
						listener.onError(response.getErrorCode(), response.getErrorMessage());
	 				}
				}
			}
		});
    }
   
	@Override
	public void setPasscode(final Agent agent, String passcode) {
		// Both guards return silently; there is no callback, so a rejected call shows only in the
		// log.
		if (StringUtils.isEmpty(passcode)) {
			Log.w(TAG, "<passcode> cannot be empty!");
			return;
		}
		
		if (agent == null) {
			Log.w(TAG, "<agent> cannot be null!");
			return;
		}
		
		JsonRequest req = new JsonRequest("AGENT_REQUEST_SET_PASSCODE");
		req.setRequestId(UUID.randomUUID().toString());
		req.setItemId(agent.getId());
		req.setObjectId(agent.getObjectId());
		req.addParam("passcode", passcode);
		
		// the request carries the passcode, so it is not written to the log
		Log.i(TAG, "setPasscode()");
		// The response is only logged, so callers cannot learn whether the passcode was accepted.
		client.sendRequest(req, new SdkClient.ResponseHandler() {
			@Override
			public void onResponse(JsonResponse response, String requestId) {
				Log.i(TAG, "setPasscode(), response={}", response);
			}
		});
	}
	
	@Override
	public void onAgentRemoved(Agent agent) {
		
	}
	
	private void cancelPendingRequest() {
		// Clearing requestId makes repeated calls harmless: a second call finds it empty and does
		// nothing.
		if (!StringUtils.isEmpty(requestId)) {
			client.removeSubscription(requestId);
			requestId = null;
		}
	}
	
    private void onAgentListResponse(JsonResponse response, Callback<List<Agent>> listener) 
    {
    	if (response == null) {
    		Log.w(TAG, "no response content!");
    		return;
    	}
    	// A successful list puts each agent into the cache, replacing any with the same id, then
    	// passes a new list of all cached values, so the listener's list is detached from the map
    	// and in no set order.
    	if (response.getType() == JsonResponse.Type.SUCCESS) {
    		JsonResponseData content = response.getData();
    		if (content != null) {
    			List<JsonResponseData> agentList = content.getList("agents");
    			if (agentList != null) {
    				for (JsonResponseData agent : agentList) {
    					String agentId = agent.getString("id");
    					Agent oldAgent = new Agent();
    					oldAgent.setId(agentId);
    					// Agents take the binder's object id, so later folder and import requests
    					// on them address the same binder.
    					oldAgent.setObjectId(binder.getObjectId());
    					agentsById.put(agentId, oldAgent);
    				}
    			}
    		}
    		if (listener != null) {
				listener.onCompleted(new ArrayList<>(agentsById.values()));
    		}
    	}
    	else {
    		if (listener != null) {
    			listener.onError(response.getErrorCode(), response.getErrorMessage());
    		}
    	}
    }
    
    private void onAgentUpdateResponse(JsonResponse response) 
    {
    	if (response == null) {
    		Log.w(TAG, "no response content!");
    		return;
    	}
    	
    	// Failed updates are dropped; no listener receives an error for them.
    	if (response.getType() == JsonResponse.Type.SUCCESS) {
    		List<Agent> updateAgents = new ArrayList<>();
    		List<Agent> addAgents = new ArrayList<>();
    		List<Agent> removedAgents = new ArrayList<>();
    		
    		JsonResponseData content = response.getData();
    		if (content != null) {
    			List<JsonResponseData> agentList = content.getList("agents");
    			if (agentList != null) {
    				for (JsonResponseData agent : agentList) {
    					String agentId = agent.getString("id");
    					String operation = agent.getString("operation");
    					// ADD reuses a cached agent when the id is already known, so a repeated
    					// ADD reports the same object without duplicating it.
    					if ("ADD".equals(operation)) {
    						Agent oldAgent = agentsById.get(agentId);
    						if (oldAgent == null) {
    							oldAgent = new Agent();
    							oldAgent.setId(agentId);
    							oldAgent.setObjectId(binder.getObjectId());
    							agentsById.put(agentId, oldAgent);
    						}
    						addAgents.add(oldAgent);
    					}
    					else if ("UPDATE".equals(operation)) {
    						// UPDATE for an unknown id is dropped; only cached agents are
    						// reported.
    						Agent oldAgent = agentsById.get(agentId);
    						if (oldAgent != null) {
    							updateAgents.add(oldAgent);
    						}
    					}
    					else if ("DELETE".equals(operation)) {
    						// DELETE removes the agent from the cache and reports the removed
    						// object; an unknown id yields nothing.
    						Agent oldAgent = agentsById.remove(agentId);
    						if (oldAgent != null) {
    							removedAgents.add(oldAgent);
    						}
    					}
    				}
    			}
    			
    			// Notifications go out in the order added, updated, deleted, each only when its
    			// list is non-empty; for example, a batch with one ADD and one DELETE of an
    			// unknown id calls only onAgentsAdded.
    			if (callback != null) {
    				if (!addAgents.isEmpty()) {
    					callback.onAgentsAdded(addAgents);
    				}
    				if (!updateAgents.isEmpty()) {
    					callback.onAgentsUpdated(updateAgents);
    				}
    				if (!removedAgents.isEmpty()) {
    					callback.onAgentsDeleted(removedAgents);
    				}
    			}
    		}
    	}
    }
    
}
