{
  "id": "quartz",
  "title": "quartz",
  "packages": [
    {"name": "quartz 1.0", "description": "Release 1.0.", "group": "Stable", "devices": ["mako"],
     "files": ["https://downloads.example/roms/quartz-1.0-mako.zip"]}
  ]
}
