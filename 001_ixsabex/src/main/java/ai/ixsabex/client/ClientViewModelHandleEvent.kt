/*
 * Routes each ClientEvent to the matching ClientViewModel action. Events with no data call an
 * action with no arguments. Events that carry data pass their fields through unchanged. Being
 * suspend, dispatch waits for whichever handler it picks.
 */
package ai.ixsabex.client

suspend fun ClientViewModel.handleEvent(event: ClientEvent) {
    when (event) {
        // Reset always calls reset with false.
        ClientEvent.Reset -> reset(false)
        ClientEvent.Skip -> skip()
        ClientEvent.Pause -> pause()
        ClientEvent.Resume -> resume()
        ClientEvent.Undo -> undo()
        ClientEvent.ChangePersona -> showChangePersonaModal()
        is ClientEvent.SelectModule -> selectModule(event.module)
        is ClientEvent.UserInput -> onUserInput(event.input)
        is ClientEvent.SetPersona -> setPersona(event.personaItem, event.personaType, event.sendSelection)
        is ClientEvent.Home -> onHome(event.skipDisclaimer)
        is ClientEvent.SetMicDeniedState -> setMicDeniedState(event.state)
        is ClientEvent.OnImagePicked -> onImagePicked(event.base64Data)
        is ClientEvent.CameraGranted -> onCameraGranted(event.granted)
        // AppKeyEntered is matched but does nothing here.
        ClientEvent.AppKeyEntered -> {}
        ClientEvent.StartManualTranscribe -> startManualTranscribe()
        // The client only starts through onStart once the scene reports it has loaded.
        ClientEvent.SceneLoaded -> onStart()
        // PlayBeep goes straight to avatarPlayer instead of a view-model method.
        ClientEvent.PlayBeep -> avatarPlayer.playBeep()
        ClientEvent.FetchAssets -> fetchAssets()
        ClientEvent.UpdateAvatarQuality -> updateAvatarQuality()
        ClientEvent.SendTechnicalReport -> sendTechnicalReport()
    }
}
