/*
 * Dispatches each ClientEvent to a single ClientViewModel call; being a suspend extension, it can
 * only be called from a coroutine or another suspend function, and events with an empty branch do
 * nothing.
 */
package ai.ixsabex.client

/**
 * Extension function to handle client events
 */
suspend fun ClientViewModel.handleEvent(event: ClientEvent) {
    // This when is a statement, so the else branch lets event types not listed here pass silently
    // instead of failing.
    when (event) {
        // Reset passes false to reset.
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
        // These events are accepted but need no handling here
        ClientEvent.AppKeyEntered -> {}
        ClientEvent.StartManualTranscribe -> startManualTranscribe()
        // onStart runs when the scene reports it has loaded.
        ClientEvent.SceneLoaded -> onStart()
        // PlayBeep and FetchAssets are also ignored.
        ClientEvent.PlayBeep -> {}
        ClientEvent.FetchAssets -> {}
        ClientEvent.UpdateAvatarQuality -> updateAvatarQuality()
        ClientEvent.SendTechnicalReport -> sendTechnicalReport()
        else -> {}
    }
}
