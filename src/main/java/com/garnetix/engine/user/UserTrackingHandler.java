/*
 * Turns user login and registration events into analytics tracking events. The constructor
 * registers one anonymous handler on the given event manager. Only successful logins (result 0)
 * are tracked, as LOGIN or LOGIN_TP depending on whether the user has a third-party platform name;
 * every registration is tracked as REGISTER.
 */
package com.garnetix.engine.user;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.manager.EventManager;
import com.garnetix.event.Handle;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserRegisterEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.manager.TrackManager;
import com.garnetix.utils.Logger;

public final class UserTrackingHandler {
	
	public UserTrackingHandler(EventManager eventManager) {
		registerHandlers(eventManager);
	}
	
	public void registerHandlers(EventManager eventManager){
		Logger.warn("RegisterUserHandler - init--");
		eventManager.register(new EventHandler(){
			
			@Handle(UserLoginEvent.class)
			private void onLogin(UserLoginEvent event){
				Logger.warn("RegisterUserHandler - --login"+event.getResult());
				if(event.getResult() == 0){
				   // A null third-party platform name selects LOGIN, and tpName is then sent as
				   // null.
				   String eventName = event.getUser().getThirdPlatformName()==null?"LOGIN":"LOGIN_TP";					
				   EngineController.getInstance().getTrackManager().trackEvent(
				   new TrackManager.TrackEvent(eventName)
				   .putExtraParam("userId",event.getUser().getUserId())
				   .putExtraParam("tpName", event.getUser().getThirdPlatformName())
				   );
			   }
			}
			
			@Handle(UserRegisterEvent.class)
			private void onRegister(UserRegisterEvent event){
				EngineController.getInstance().getTrackManager().trackEvent(
				new TrackManager.TrackEvent("REGISTER")
			    );
			}
		
		}
		);
	}
}
