[playlist]
NumberOfEntries=2
File1={server}/radio/live.wav
Title1=Studio
File2={server}/media/track1.wav
Title2=Backup
Version=2
